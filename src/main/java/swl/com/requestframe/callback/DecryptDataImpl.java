/*
 * Callback contract for turning a piece of data into its decrypted form.
 */
package swl.com.requestframe.callback;

/**
 * The generic method hands back a value of the same type it receives.
 */
public interface DecryptDataImpl {
    /**
     * 解密方法回调
     */
    public <T> T getDecryptData(T data);
}
