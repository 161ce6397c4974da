/*
 * Plain holder for an upload outcome: a state message and the new server file names, with the list
 * reference kept as given rather than copied.
 */
package cn.briterex.api.dto;

import java.util.List;

/**
 * 上传结果
 */
public class UploadResult {
	private String uploadState;//上传状态
	private List<String> newFileNames;//服务器新文件名
	public String getUploadState() {
		return uploadState;
	}
	public void setUploadState(String uploadState) {
		this.uploadState = uploadState;
	}
	public List<String> getNewFileNames() {
		return newFileNames;
	}
	public void setNewFileNames(List<String> newFileNames) {
		this.newFileNames = newFileNames;
	}
}
