package cn.briterex.stub;

import cn.briterex.manage.webservice.dto.DoiRegResult;
import cn.briterex.manage.webservice.service.IRegResultQueryService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.IO;

/**
 * DOI门户服务器的替身（stand-in），仅供运行和测试：只有客户端调用的登录、文件上传和RegResultQueryService服务
 */
public class PortalServer extends HttpServlet implements IRegResultQueryService {
	private static final String COOKIE="wangfang";//UserLogin查找的登录Cookie名
	private final Map<String,String[]> accounts=new ConcurrentHashMap<String,String[]>();//用户名->{密码,用户ID,用户类型}
	private final Set<String> logins=ConcurrentHashMap.newKeySet();//已发出的登录Cookie值
	private final List<String[]> files=new CopyOnWriteArrayList<String[]>();//已上传文件{用户ID,用户类型,新文件名,内容}
	/**
	 * 参数：端口 用户名 密码 用户ID 用户类型 [用户名 密码 用户ID 用户类型 ...]
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("服务器地址："+start(Integer.parseInt(args[0]),Arrays.copyOfRange(args,1,args.length)));
	}
	/**
	 * 在localhost的port端口启动（0为任一空闲端口）
	 * @param accounts 依次为用户名、密码、用户ID、用户类型
	 * @return 服务器地址
	 */
	public static String start(int port,String... accounts) throws Exception {
		PortalServer portal=new PortalServer();
		for(int i=0;i+3<accounts.length;i+=4){
			portal.accounts.put(accounts[i],Arrays.copyOfRange(accounts,i+1,i+4));
		}
		XFire xfire=XFireFactory.newInstance().getXFire();
		Service service=new ObjectServiceFactory(xfire.getTransportManager()).create(IRegResultQueryService.class,"RegResultQueryService",null,null);
		service.setInvoker(new BeanInvoker(portal));
		xfire.getServiceRegistry().register(service);
		Server server=new Server(new InetSocketAddress("localhost",port));
		ServletContextHandler context=new ServletContextHandler(server,"/portal");
		ServletHolder holder=new ServletHolder(portal);
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(holder,"/manage/*");
		context.addServlet(XFireServlet.class,"/services/*");
		server.start();
		return "localhost:"+((ServerConnector)server.getConnectors()[0]).getLocalPort()+"/portal";
	}
	protected void doPost(HttpServletRequest req,HttpServletResponse resp) throws ServletException,IOException {
		if(req.getPathInfo().equals("/user-login!login.action")){
			String userName=req.getParameter("userName");//用户名
			String[] account=accounts.get(userName);
			if(account!=null&&account[0].equals(req.getParameter("password"))){
				String login=account[1]+"~"+userName+"~"+account[2];//用户ID~用户名~用户类型
				logins.add(login);
				resp.addCookie(new Cookie(COOKIE,login));
			}
			return;
		}
		String[] user=null;//登录用户{用户ID,用户名,用户类型}
		for(Cookie c:req.getCookies()==null?new Cookie[0]:req.getCookies()){
			if(c.getName().equals(COOKIE)&&logins.contains(c.getValue())){
				user=c.getValue().split("~");
			}
		}
		if(user==null){//未登录，不回上传状态
			return;
		}
		Part part=req.getPart("upload");
		String name=part.getSubmittedFileName();//文件名
		String state="upFile1";//上传状态
		if(name.matches(".*[\\\\/:*?\"<>|].*")){
			state="upFile6";
		}
		else{
			name=(files.size()+1)+"_"+name;//服务器新文件名
			files.add(new String[]{user[0],user[2],name,IO.toString(part.getInputStream(),"UTF-8")});
		}
		resp.setHeader("state",state);
		resp.setHeader("newFileName",name);
	}
	/**
	 * 在该用户上传的文件中查找doi
	 */
	public DoiRegResult getDoiRegResult(String userId,String companyType,String doi){
		DoiRegResult result=new DoiRegResult();
		result.setDoi(doi);
		result.setRegState("未找到");
		for(String[] f:files){
			if(f[0].equals(userId)&&f[1].equals(companyType)&&f[3].contains(doi)){
				result.setFileName(f[2]);
				result.setRegState("登记成功");
			}
		}
		return result;
	}
}
