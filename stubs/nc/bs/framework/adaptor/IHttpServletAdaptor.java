// 应用服务器替身：Servlet 适配器接口
package nc.bs.framework.adaptor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IHttpServletAdaptor {
    void doAction(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException;
}
