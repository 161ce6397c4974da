/*
 * JUnit 4 tests that drive UserLogin and UploadFile against an in-process PortalServer, started
 * once with a single account (demo/secret, ID 1001, type 2). Each test builds its own UploadFile
 * pointed at that address and writes its input files into a class-wide temporary folder. Tests
 * therefore share the server's stored uploads and issued logins, but no client object.
 */
package cn.briterex.api.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.briterex.api.dto.LoginResult;
import cn.briterex.api.dto.UploadResult;
import cn.briterex.manage.webservice.dto.DoiRegResult;
import cn.briterex.stub.PortalServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 对替身服务器登录、上传和查询doi登记结果
 */
public class UploadFileTest {
	@ClassRule
	public static TemporaryFolder tmp=new TemporaryFolder();
	private static String server;//替身服务器地址
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port; the returned host:port/portal address is what
		// the client takes as its server IP.
		server=PortalServer.start(0,"demo","secret","1001","2");
	}
	private static UploadFile uploadFile(String serverIp){
		UploadFile uf=new UploadFile();
		uf.setServerIp(serverIp);
		return uf;
	}
	private static String file(File dir,String name,String text) throws IOException {
		// Writes the text as UTF-8 and returns the written path as a string, the form upload
		// takes.
		return Files.write(new File(dir,name).toPath(),text.getBytes("UTF-8")).toString();
	}
	@Test
	public void login(){
		LoginResult lr=new UserLogin().userlogin("demo","secret",server);
		assertEquals("登录成功",lr.getLoginState());
		assertEquals("1001",lr.getUserId());
		assertEquals("2",lr.getCompanyType());
	}
	@Test
	public void uploadFile() throws IOException {
		// Upload type 3 with a single file path; one new server name is expected back.
		UploadResult ur=uploadFile(server).upload(file(tmp.getRoot(),"one.txt","10.1/one"),"demo","secret",3);
		assertEquals("文件上传成功",ur.getUploadState());
		assertEquals(1,ur.getNewFileNames().size());
	}
	@Test
	public void uploadFolder() throws IOException {
		File dir=tmp.newFolder();
		file(dir,"a.txt","10.1/a");
		file(dir,"b.txt","10.1/b");
		// A folder path with upload type 1 sends both files, so two new names come back.
		UploadResult ur=uploadFile(server).upload(dir.getPath(),"demo","secret",1);
		assertEquals("文件上传成功",ur.getUploadState());
		assertEquals(2,ur.getNewFileNames().size());
	}
	@Test
	public void doiRegResult() throws IOException {
		UploadFile uf=uploadFile(server);
		// The file content holds the DOI, which the server's lookup matches on; the name returned
		// by upload must equal the file name the query reports.
		String name=uf.upload(file(tmp.getRoot(),"doi.txt","10.1234/doi-reg"),"demo","secret",1).getNewFileNames().get(0);
		DoiRegResult dr=uf.getDoiRegResult("1001","2","10.1234/doi-reg");
		assertEquals(Arrays.asList("10.1234/doi-reg",name),Arrays.asList(dr.getDoi(),dr.getFileName()));
		assertEquals("登记成功",dr.getRegState());
	}
	@Test
	public void loginIsKeptOnlyForSameUser() throws IOException {
		// The test asserts that a wrong password fails login. The same UploadFile then succeeds
		// with the right password, and still fails for an unknown user name, so a login from an
		// earlier call is not carried over to a different user.
		assertEquals("登录失败",new UserLogin().userlogin("demo","wrong",server).getLoginState());
		UploadFile uf=uploadFile(server);
		String path=file(tmp.getRoot(),"retry.txt","10.1/retry");
		assertEquals("登录失败",uf.upload(path,"demo","wrong",2).getUploadState());
		assertEquals("文件上传成功",uf.upload(path,"demo","secret",2).getUploadState());
		assertEquals("登录失败",uf.upload(path,"other","secret",2).getUploadState());
	}
	@Test
	public void uploadFailures() throws IOException {
		int port;//无服务器监听的端口
		// Binding port 0 and closing the socket yields a port that was free a moment ago, so
		// nothing should be listening there when the client connects.
		try(ServerSocket ss=new ServerSocket(0)){
			port=ss.getLocalPort();
		}
		String path=file(tmp.getRoot(),"x.txt","10.1/x");
		assertEquals("服务器连接失败",uploadFile("localhost:"+port+"/portal").upload(path,"demo","secret",1).getUploadState());
		UploadFile uf=uploadFile(server);
		// Appending .none gives a path that does not exist; only the end of the state text is
		// checked.
		assertTrue(uf.upload(path+".none","demo","secret",1).getUploadState().endsWith("文件上传失败！文件不存在"));
		// The question mark matches the server's forbidden-character pattern, so the server
		// answers upFile6 instead of storing the file.
		assertTrue(uf.upload(file(tmp.getRoot(),"bad?name.txt","10.1/bad"),"demo","secret",1).getUploadState().endsWith("您输入的文件名含有非法字符"));
	}
}
