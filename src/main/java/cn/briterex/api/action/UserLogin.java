/*
 * Logs a user into the DOI system by posting the user name and password as UTF-8 parts to the
 * portal login action, then reads the cookies the HttpClient collected. Success depends only on
 * the presence of one named cookie, whose value is split on "~": field 0 holds the user ID and
 * field 2 holds the company type.
 */
package cn.briterex.api.action;

import cn.briterex.api.dto.LoginResult;

import java.io.IOException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class UserLogin {
	/**
	 * DOI系统用户登录
	 * @param userName 用户名
	 * @param password 密码
	 * @param serverAddress 服务器地址
	 * @return LoginResult 登录结果
	 */
	public LoginResult userlogin(String userName,String password,String serverAddress){
		LoginResult lr=new LoginResult();
		String state="服务器连接失败";//登录状态
		MultipartPostMethod postMethod=null;//登录请求
		try{
			if(!serverAddress.endsWith("/")){
				serverAddress+="/";
			}
			String url="http://"+serverAddress+"manage/user-login!login.action";
			postMethod=new MultipartPostMethod(url);
			postMethod.addPart(new StringPart("userName",userName,"utf-8"));
			postMethod.addPart(new StringPart("password",password,"utf-8"));
			HttpClient httpClient=new HttpClient();//HTTP连接器
			httpClient.setConnectionTimeout(10000);//连接超时时间10秒
			httpClient.executeMethod(postMethod);
			// Set only after the request returns, so a connection error keeps the
			// connection-failed text, while a response without the session cookie gives the
			// login-failed text.
			state="登录失败";
			CookiePolicy.getDefaultSpec();
			Cookie[] cookies=httpClient.getState().getCookies();//Cookies
			for(int i=0;i<cookies.length;i++){
				if(cookies[i].getName().equals("wangfang")){//登录成功
					state="登录成功";
					// A cookie value "u1~x~2" yields user ID "u1" and company type "2".
					lr.setUserId(cookies[i].getValue().split("~")[0]);//用户ID
					lr.setCompanyType(cookies[i].getValue().split("~")[2]);//用户公司类型
				}
			}
			// All cookies are stored even when the login fails, and the upload sends them with
			// each post.
			lr.setCookies(cookies);
		}
		catch(HttpException e){
			System.out.println("服务器连接失败");
		}
		catch(IOException e){
			System.out.println("服务器连接失败");
		}
		finally{
			if(postMethod!=null){
				postMethod.releaseConnection();
			}
		}
		lr.setLoginState(state);
		return lr;
	}
}
