// 应用服务器替身：用户身份回调接口
package nc.bs.framework.server;

public interface ISecurityTokenCallback {
    void token(byte[] user, byte[] password);
}
