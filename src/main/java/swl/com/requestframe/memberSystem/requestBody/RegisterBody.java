/*
 * Registration request parameters with a type, terminal type, user name, password and optional
 * area code; the values are fixed at construction because there are no setters or getters.
 */
package swl.com.requestframe.memberSystem.requestBody;

/**
 * <b>功能描述：</b> 注册请求参数
 */

public class RegisterBody {

    private String type;
    private String terminalType;
    private String userName;
    private String password;
    private String areaCode;

    /**
     * Four-argument form leaves areaCode null, which prints as areaCode='null' in toString.
     */
    public RegisterBody(String type, String terminalType, String userName, String password) {
        this.type = type;
        this.terminalType = terminalType;
        this.userName = userName;
        this.password = password;
    }

    public RegisterBody(String type, String terminalType, String userName, String password, String areaCode) {
        this.type = type;
        this.terminalType = terminalType;
        this.userName = userName;
        this.password = password;
        this.areaCode = areaCode;
    }

    @Override
    public String toString() {
        // toString is the only member that exposes the field values.
        return "RegisterBody{" +
                "type='" + type + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", areaCode='" + areaCode + '\'' +
                '}';
    }
}
