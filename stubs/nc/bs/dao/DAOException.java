// 应用服务器替身：数据访问异常
package nc.bs.dao;

public class DAOException extends Exception {
    public DAOException(String message) {
        super(message);
    }
}
