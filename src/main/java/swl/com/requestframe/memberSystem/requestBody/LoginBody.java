/*
 * Request parameters for login, built in one of three shapes: terminal id with password, user name
 * with password, or a third-party account with its thirdpartyId, oauthName and nickName. Each
 * constructor fills the shared terminal fields (type, terminal type and model, version, app name,
 * terminal id) and leaves the fields of the other shapes null. simCode, timeZone and vpnStatus are
 * never set by a constructor and stay null unless their setters are called.
 */
package swl.com.requestframe.memberSystem.requestBody;

/**
 * <b>功能描述：</b> 登录请求参数
 */

public class LoginBody {
    /**
     * All fields are plain Strings with no validation; any may be null or empty.
     */
    private String type;
    private String terminalType;
    private String terminalModel;
    private String versionInfo;
    private String appName;
    private String terminalId;
    private String userName;
    private String password;
    private String thirdpartyId;
    private String oauthName;
    private String nickName;
    private String simCode;
    private String timeZone;
    private String vpnStatus;

    /**
     * Overloads are told apart only by argument count (7, 8 or 9), since every parameter is a
     * String; this shape leaves userName, thirdpartyId, oauthName and nickName null.
     */
    public LoginBody(String type, String terminalType, String terminalModel, String versionInfo, String appName, String terminalId, String password) {
        this.type = type;
        this.terminalType = terminalType;
        this.terminalModel = terminalModel;
        this.versionInfo = versionInfo;
        this.appName = appName;
        this.terminalId = terminalId;
        this.password = password;
    }

    /**
     * Differs from the seven-argument form only by userName, placed between terminalId and
     * password; swapping those two arguments still compiles because both are Strings.
     */
    public LoginBody(String type, String terminalType, String terminalModel, String versionInfo, String appName, String terminalId, String userName, String password) {
        this.type = type;
        this.terminalType = terminalType;
        this.terminalModel = terminalModel;
        this.versionInfo = versionInfo;
        this.appName = appName;
        this.terminalId = terminalId;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Third-party shape: no password or userName is set, and its nine Strings are positional, so
     * thirdpartyId, oauthName and nickName must be passed in that order.
     */
    public LoginBody(String type, String terminalType, String terminalModel, String versionInfo, String appName, String terminalId, String thirdpartyId, String oauthName, String nickName) {
        this.type = type;
        this.terminalType = terminalType;
        this.terminalModel = terminalModel;
        this.versionInfo = versionInfo;
        this.appName = appName;
        this.terminalId = terminalId;
        this.thirdpartyId = thirdpartyId;
        this.oauthName = oauthName;
        this.nickName = nickName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Set only by the eight-argument constructor or by setUserName.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Null when the body was built by the nine-argument constructor.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getThirdpartyId() {
        return thirdpartyId;
    }

    public void setThirdpartyId(String thirdpartyId) {
        this.thirdpartyId = thirdpartyId;
    }

    public String getOauthName() {
        return oauthName;
    }

    public void setOauthName(String oauthName) {
        this.oauthName = oauthName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSimCode() {
        return simCode;
    }

    public void setSimCode(String simCode) {
        this.simCode = simCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * A null here means the setter was never called, as no constructor assigns it.
     */
    public String getVpnStatus() {
        return vpnStatus;
    }

    public void setVpnStatus(String vpnStatus) {
        this.vpnStatus = vpnStatus;
    }

    @Override
    public String toString() {
        // Null fields print inside the quotes as the text null, for example userName='null', so an
        // unset field and the string "null" look alike.
        return "LoginBody{" +
                "type='" + type + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", terminalModel='" + terminalModel + '\'' +
                ", versionInfo='" + versionInfo + '\'' +
                ", appName='" + appName + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", thirdpartyId='" + thirdpartyId + '\'' +
                ", oauthName='" + oauthName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", simCode='" + simCode + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", vpnStatus='" + vpnStatus + '\'' +
                '}';
    }
}
