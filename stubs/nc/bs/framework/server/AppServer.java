// 应用服务器替身：嵌入式 Jetty，把 /service/<适配器类名> 的请求交给该 IHttpServletAdaptor 的 doAction
package nc.bs.framework.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.adaptor.IHttpServletAdaptor;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class AppServer {

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("port", 8080));
    }

    public static Server start(int port) throws Exception {
        if (System.getProperty("jdbc.design") == null) {
            System.setProperty("jdbc.design", "jdbc:h2:./target/design;MODE=Oracle;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE;"
                    + "INIT=RUNSCRIPT FROM 'stubs/schema.sql'");
        }
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                String path = req.getPathInfo();
                try {
                    IHttpServletAdaptor adaptor = (IHttpServletAdaptor) Class.forName(path.substring(path.lastIndexOf('/') + 1)).newInstance();
                    adaptor.doAction(req, resp);
                } catch (ReflectiveOperationException e) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, e.toString());
                }
            }
        }), "/service/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }
}
