/*
 * Password reset request parameters: a type and a user name, plus an optional password; the fields
 * have no accessors and are fixed once built.
 */
package swl.com.requestframe.memberSystem.requestBody;

/**
 * <b>功能描述：</b> 重置密码请求参数
 */

public class ResetBody {

    private String type;
    private String userName;
    private String password;

    /**
     * Two-argument form leaves password null.
     */
    public ResetBody(String type, String userName) {
        this.type = type;
        this.userName = userName;
    }

    public ResetBody(String type, String userName, String password) {
        this.type = type;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public String toString() {
        return "ResetBody{" +
                "type='" + type + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
