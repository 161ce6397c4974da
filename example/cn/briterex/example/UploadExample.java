/*
 * Runs the client from the command line: login, upload, then a DOI registration query, printing
 * each result.
 */
package cn.briterex.example;

import cn.briterex.api.action.UploadFile;
import cn.briterex.api.action.UserLogin;
import cn.briterex.api.dto.LoginResult;
import cn.briterex.api.dto.UploadResult;
import cn.briterex.manage.webservice.dto.DoiRegResult;

/**
 * 示例：登录，上传文件或文件夹，查询doi登记结果<br>
 * 参数：服务器地址 用户名 密码 文件或文件夹路径 上传类型(1-4) DOI
 */
public class UploadExample {
	public static void main(String[] args) {
		LoginResult lr=new UserLogin().userlogin(args[1],args[2],args[0]);
		System.out.println("登录状态："+lr.getLoginState()+" 用户ID："+lr.getUserId()+" 用户类型："+lr.getCompanyType());
		UploadFile uf=new UploadFile();
		uf.setServerIp(args[0]);
		// upload takes the credentials again, not the login result; a non-numeric args[4] throws
		// NumberFormatException.
		UploadResult ur=uf.upload(args[3],args[1],args[2],Integer.parseInt(args[4]));
		System.out.println("上传状态："+ur.getUploadState()+" 新文件名："+ur.getNewFileNames());
		// The query uses the user ID and type returned by login.
		DoiRegResult dr=uf.getDoiRegResult(lr.getUserId(),lr.getCompanyType(),args[5]);
		System.out.println("DOI："+dr.getDoi()+" 文件名："+dr.getFileName()+" 登记状态："+dr.getRegState());
	}
}
