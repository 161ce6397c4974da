/*
 * Plain holder for the outcome of a login: the state text, the user's ID and type, and the session
 * cookies as Commons HttpClient Cookie objects, with unchecked getters and setters.
 */
package cn.briterex.api.dto;

import org.apache.commons.httpclient.Cookie;

/**
 * 登录结果
 */
public class LoginResult {
	private String loginState;//登录状态
	private String userId;//用户ID
	private String companyType;//用户类型
	/**
	 * The array reference is stored and returned as given, so changes through either side are
	 * shared.
	 */
	private Cookie[] cookies;//Cookies
	public String getLoginState() {
		return loginState;
	}
	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCompanyType() {
		return companyType;
	}
	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}
	public Cookie[] getCookies() {
		return cookies;
	}
	public void setCookies(Cookie[] cookies) {
		this.cookies = cookies;
	}
}
