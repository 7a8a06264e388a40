// 应用服务器替身：当前线程的调用上下文，只保存数据源
package nc.bs.framework.common;

public class InvocationInfoProxy {
    private static final InvocationInfoProxy INSTANCE = new InvocationInfoProxy();
    private final ThreadLocal<String> userDataSource = new ThreadLocal<String>();

    public static InvocationInfoProxy getInstance() {
        return INSTANCE;
    }

    public String getUserDataSource() {
        return userDataSource.get();
    }

    public void setUserDataSource(String dataSource) {
        userDataSource.set(dataSource);
    }
}
