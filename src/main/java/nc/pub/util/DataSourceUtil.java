/*
 * Points the current thread's data access at a configured named data source.
 */
package nc.pub.util;

import nc.bs.framework.common.InvocationInfoProxy;

//数据源工具

public class DataSourceUtil {

    //设置当前线程的数据源，名称取自系统属性 datasource，默认 design
    public static void setDataSource() {
        InvocationInfoProxy.getInstance().setUserDataSource(System.getProperty("datasource", "design"));
    }
}
