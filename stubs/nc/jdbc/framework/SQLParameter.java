// 应用服务器替身：SQL 参数表
package nc.jdbc.framework;

import java.util.ArrayList;

public class SQLParameter extends ArrayList<String> {
    public void addParam(String param) {
        add(param);
    }
}
