// 应用服务器替身：按接口名查找服务；身份回调为不做校验的登录替身
package nc.bs.framework.common;

import java.util.HashMap;
import java.util.Map;

import nc.bs.dao.BaseDAO;
import nc.bs.framework.server.ISecurityTokenCallback;
import nc.itf.uap.IUAPQueryBS;

public class NCLocator {
    private static final NCLocator INSTANCE = new NCLocator();
    private final Map<String, Object> services = new HashMap<String, Object>();

    private NCLocator() {
        services.put(IUAPQueryBS.class.getName(), new BaseDAO());
        services.put(ISecurityTokenCallback.class.getName(), new ISecurityTokenCallback() {
            public void token(byte[] user, byte[] password) {
            }
        });
    }

    public static NCLocator getInstance() {
        return INSTANCE;
    }

    public Object lookup(String name) {
        return services.get(name);
    }

    public Object lookup(Class<?> type) {
        return lookup(type.getName());
    }
}
