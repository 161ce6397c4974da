/*
 * Uploads a file, or every file under a directory tree, to the portal's upload action as multipart
 * HTTP posts, after logging in through UserLogin and reusing its session cookies. The public
 * upload caches the LoginResult and the user name/password pair it came from, so repeated calls
 * with the same credentials skip the login request. The private upload recurses through
 * directories, stops at the first file that does not report the success text, and gathers the file
 * names the server assigns. getDoiRegResult asks an XFire SOAP proxy on the same server address
 * for a registration result.
 */
package cn.briterex.api.action;

import cn.briterex.api.dto.LoginResult;
import cn.briterex.api.dto.UploadResult;
import cn.briterex.manage.webservice.dto.DoiRegResult;
import cn.briterex.manage.webservice.service.IRegResultQueryService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class UploadFile {
	private String filePath;//文件路径
	private String userId;//用户ID
	private String companyType;//用户类型
	private String serverIp="www.upload-portal.example/portal";//服务器地址
	private LoginResult loginResult=null;//登录结果
	/**
	 * Compared as a two-element list with each call's arguments, so a different user name or
	 * password forces a fresh login.
	 */
	private List<String> loginUser;//登录结果所属的用户名和密码
	/**
	 * 单文件或文件夹上传<br>
	 * @param filePath 文件或文件夹路径
	 * @param userName 用户名
	 * @param password 密码
	 * @param upFileType 上传类型 1-批量DOI查询 2-批量元数据查询 3-追加数据 4-修改数据
	 * @return UploadResult 上传结果
	 */
	public UploadResult upload(String filePath,String userName,String password,int upFileType){
		// Logs in again when nothing is cached, the cached login did not succeed, or the
		// credentials differ; otherwise the earlier cookies, user ID and company type are reused.
		if(loginResult==null||!"登录成功".equals(loginResult.getLoginState())||!Arrays.asList(userName,password).equals(loginUser)){
			UserLogin ul=new UserLogin();//登录类
			loginResult=ul.userlogin(userName, password, this.serverIp);//登录结果
			loginUser=Arrays.asList(userName,password);
		}
		//登录失败
		if(!"登录成功".equals(loginResult.getLoginState())){
			UploadResult newUploadResult=new UploadResult();
			newUploadResult.setUploadState(loginResult.getLoginState());
			return newUploadResult;
		}
		File file=new File(filePath);//上传文件
		return this.upload(file, loginResult.getUserId(),loginResult.getCompanyType(),upFileType,loginResult.getCookies());
	}
	/**
	 * Callers detect success by comparing the state with the literal success text, so the
	 * directory loop below depends on that exact string.
	 */
	private UploadResult upload(File file,String userId,String companyType,int upFileType,Cookie[] cookies){
		// Error messages below are prefixed with this field, and each recursive call overwrites it
		// with its own path.
		this.filePath=file.getPath();//文件路径
		this.userId=userId;//用户ID
		this.companyType=companyType;//用户类型
		HttpClient httpClient=new HttpClient();//HTTP连接器
		UploadResult ur=new UploadResult();
		String state="服务器连接失败";//上传状态
		List<String> fileNames=new ArrayList<String>();//服务器新文件名
		MultipartPostMethod postMethod=null;//上传请求
		try{
			// An empty folder succeeds with an empty name list. A folder holding a.xml and b.xml
			// makes two posts and, if both succeed, returns both new names in the order listFiles
			// gave the files.
			if(file.isDirectory()){//文件夹
				File[] files=file.listFiles();//子文件
				// listFiles returns null for a directory it cannot read, and throwing here maps
				// that case to the "file does not exist" state.
				if(files==null){//文件夹不可读
					throw new FileNotFoundException();
				}
				for(File f:files){
					UploadResult u=this.upload(f, userId, companyType, upFileType, cookies);
					//文件夹上传失败
					if(!"文件上传成功".equals(u.getUploadState())){
						return u;
					}
					fileNames.addAll(u.getNewFileNames());
				}
				ur.setUploadState("文件上传成功");
				ur.setNewFileNames(fileNames);
				return ur;
			}
			else{
				String serverAddress=this.serverIp;//服务器地址
				if(!serverAddress.endsWith("/")){
					serverAddress+="/";
				}
				String url="http://"+serverAddress+"manage/doidata-upload.action";//上传地址
				postMethod=new MultipartPostMethod(url);
				postMethod.addParameter("upload", file.getName(), file);
				postMethod.addParameter("userId",userId);
				postMethod.addParameter("companyType",companyType);
				// File size in bytes, sent as a decimal string.
				postMethod.addParameter("upFileSpace_s",file.length()+"");
				postMethod.addParameter("clientState","true");
				// Any upFileType other than 1 to 4 sends no filePath part but still sends
				// upFileType.
				if(upFileType==1){
					postMethod.addParameter("filePath",URLEncoder.encode("/待审核的文件/批量DOI查询","UTF-8"));
				}
				else if(upFileType==2){
					postMethod.addParameter("filePath",URLEncoder.encode("/待审核的文件/批量元数据查询","UTF-8"));
				}
				else if(upFileType==3){
					postMethod.addParameter("filePath",URLEncoder.encode("/待审核的文件/追加数据","UTF-8"));
				}
				else if(upFileType==4){
					postMethod.addParameter("filePath",URLEncoder.encode("/待审核的文件/修改数据","UTF-8"));
				}
				postMethod.addParameter("upFileType", String.valueOf(upFileType));
				postMethod.addParameter("pageType","clientUpFile");
				httpClient.setConnectionTimeout(10000);//连接超时时间10秒
				// Attaches the login cookies so the server handles the post within the logged-in
				// session.
				httpClient.getState().addCookies(cookies);
				httpClient.executeMethod(postMethod);
				// A missing state header is reported as the user having no role, and a code not
				// matched below leaves the initial connection-failed text.
				if(postMethod.getResponseHeader("state")!=null){
					//文件上传
					String uploadState=postMethod.getResponseHeader("state").getValue();
					if(uploadState.equals("upFile1")){
						state="文件上传成功";
					}
					else if(uploadState.equals("upFile4")){
						state=filePath+"文件上传失败！文件名、目录名或卷标语法不正确";
					}
					else if(uploadState.equals("upFile5")){
						state=filePath+"文件上传失败！请输入文件名称";
					}
					else if(uploadState.equals("upFile6")){
						state=filePath+"文件上传失败！您输入的文件名含有非法字符";
					}
					else if(uploadState.equals("upFile7")){
						state=filePath+"文件上传失败！已有同名文件夹";
					}
					else if(uploadState.equals("upFile9")){
						state=filePath+"文件上传失败！文件重命名错误请与管理员联系或者重新上传";
					}
					else if(uploadState.equals("upFile10")){
						state=filePath+"文件上传失败！插入记录有错误请与管理员联系";
					}
					fileNames.add(postMethod.getResponseHeader("newFileName").getValue());
					ur.setNewFileNames(fileNames);
				}
				else{
					state="用户没有分配角色！请与管理员联系";
				}
			}
		}
		catch(FileNotFoundException fe){
			state=filePath+"文件上传失败！文件不存在";
		}
		catch(HttpException he){
			state=filePath+"文件上传失败！服务器连接失败";
		}
		catch(IOException ie){
			state=filePath+"文件上传失败！服务器连接失败";
		}
		finally{
			// Runs on success and on failure; postMethod stays null for directories, which make no
			// request themselves.
			if(postMethod!=null){
				postMethod.releaseConnection();
			}
		}
		ur.setUploadState(state);
		// Each call creates its own HttpClient, and a zero idle time closes every idle connection
		// it holds.
		httpClient.getHttpConnectionManager().closeIdleConnections(0);//关闭所有处于空闲状态的连接
		return ur;
	}
	/**
	 * 根据用户ID、用户类型和doi查询文件批量导入结果
	 * @param userId 用户ID
	 * @param companyType 用户类型
	 * @param doi 文件批量导入DOI
	 * @return DoiRegResult doi登记结果
	 */
	public DoiRegResult getDoiRegResult(String userId,String companyType,String doi){
		// Stays null when the service URL is malformed, so callers must handle a null result.
		DoiRegResult regResult=null;
		Service service = new ObjectServiceFactory().create(IRegResultQueryService.class); 
		XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire()); 
		// No slash is inserted here, so a trailing slash in serverIp would produce a double slash
		// in the path.
		String apiUrl = "http://"+this.serverIp+"/services/RegResultQueryService";
		try {
			IRegResultQueryService soap = (IRegResultQueryService)factory.create(service, apiUrl);
			regResult=soap.getDoiRegResult(userId, companyType, doi);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return regResult;
	}
	/**
	 * 设置服务器地址
	 * @param serverIp 服务器地址
	 */
	public void setServerIp(String serverIp) {
		// Used by every later login, upload and query; a scheme is always prefixed, so none should
		// be included.
		this.serverIp = serverIp;
	}
}
