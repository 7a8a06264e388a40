// 应用服务器替身：取第一行第一列，无行时为 null
package nc.jdbc.framework.processor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ColumnProcessor implements ResultSetProcessor {
    public Object handleResultSet(ResultSet rs) throws SQLException {
        return rs.next() ? rs.getObject(1) : null;
    }
}
