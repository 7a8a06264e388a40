// 应用服务器替身：在当前线程的数据源上执行 JDBC 预编译语句，数据源 name 的 URL 取自系统属性 jdbc.name
package nc.bs.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.itf.uap.IUAPQueryBS;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.ResultSetProcessor;

public class BaseDAO implements IUAPQueryBS {

    public int executeUpdate(String sql, SQLParameter param) throws DAOException {
        return (Integer) execute(sql, param, null);
    }

    public Object executeQuery(String sql, SQLParameter param, ResultSetProcessor processor) throws DAOException {
        return execute(sql, param, processor);
    }

    private Object execute(String sql, SQLParameter param, ResultSetProcessor processor) throws DAOException {
        String dataSource = InvocationInfoProxy.getInstance().getUserDataSource();
        String url = dataSource == null ? null : System.getProperty("jdbc." + dataSource);
        if (url == null) {
            throw new DAOException("数据源未设置：" + dataSource);
        }
        try (Connection conn = DriverManager.getConnection(url); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < param.size(); i++) {
                ps.setString(i + 1, param.get(i));
            }
            return processor == null ? ps.executeUpdate() : processor.handleResultSet(ps.executeQuery());
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }
}
