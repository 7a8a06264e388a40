// 应用服务器替身：结果集处理器
package nc.jdbc.framework.processor;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetProcessor {
    Object handleResultSet(ResultSet rs) throws SQLException;
}
