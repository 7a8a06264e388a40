// 应用服务器替身：查询服务接口
package nc.itf.uap;

import nc.bs.dao.DAOException;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.ResultSetProcessor;

public interface IUAPQueryBS {
    Object executeQuery(String sql, SQLParameter param, ResultSetProcessor processor) throws DAOException;
}
