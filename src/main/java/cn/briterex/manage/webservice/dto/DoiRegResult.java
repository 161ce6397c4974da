/*
 * Plain holder for a DOI registration lookup: the DOI, the server file name it was found in, and
 * the registration state, all set through unchecked setters.
 */
package cn.briterex.manage.webservice.dto;

/**
 * doi登记结果
 */
public class DoiRegResult {
	private String doi;//DOI
	private String fileName;//批量导入的服务器文件名
	private String regState;//登记状态
	public String getDoi() {
		return doi;
	}
	public void setDoi(String doi) {
		this.doi = doi;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getRegState() {
		return regState;
	}
	public void setRegState(String regState) {
		this.regState = regState;
	}
}
