/*
 * Plain data holder for a login or member-info reply. It holds the status fields (return code,
 * error message, data), the account's id, user code, account type and nickname, two integer time
 * counts, contact details with their checked markers, the login type and an integer flag. Every
 * field has a getter and setter, and only getNickName changes its value on the way out. toString
 * prints every field straight from storage for logging.
 */
package swl.com.requestframe.memberSystem.response;

import swl.com.requestframe.util.RequestUtil;

public class LoginInfoResponse {
    private String returnCode;
    private String errorMessage;
    private String data;
    private int id;
    private String userCode;
    /**
     * Primitive ints such as id, accoutType, vipTime and svipTime read as 0 when unset, so a
     * missing value looks the same as a real 0.
     */
    private int accoutType;

    /**
     * 会员认证（登录）成功后获得的用户昵称包含中文，直接get出来后需进行encode，否则怎么返处乱码
     */
    private String nickName;
    private int vipTime;
    private int svipTime;
    /**
     * The checked markers are kept as Strings, not booleans, so what they mean depends on the
     * exact text stored in them.
     */
    private String emailChecked;
    private String phoneChecked;
    private String phone;
    private String email;
    /**
     * loginType is free text; compare it with equals, for example against the String constants in
     * MemberService.
     */
    private String loginType;
    //用户类型
    private int pilotFlag;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccoutType() {
        return accoutType;
    }

    public void setAccoutType(int accoutType) {
        this.accoutType = accoutType;
    }

    /**
     * Returns the stored nickname after passing it through RequestUtil.getUtfEncode; setNickName
     * stores its argument unchanged. Copying a nickname with get then set therefore stores the
     * encoded form, and the next get encodes that again.
     */
    public String getNickName() {
        return RequestUtil.getUtfEncode(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getVipTime() {
        return vipTime;
    }

    public void setVipTime(int vipTime) {
        this.vipTime = vipTime;
    }

    public int getSvipTime() {
        return svipTime;
    }

    public void setSvipTime(int svipTime) {
        this.svipTime = svipTime;
    }

    public String getEmailChecked() {
        return emailChecked;
    }

    public void setEmailChecked(String emailChecked) {
        this.emailChecked = emailChecked;
    }

    public String getPhoneChecked() {
        return phoneChecked;
    }

    public void setPhoneChecked(String phoneChecked) {
        this.phoneChecked = phoneChecked;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPilotFlag() {
        return pilotFlag;
    }

    public void setPilotFlag(int pilotFlag) {
        this.pilotFlag = pilotFlag;
    }

    /**
     * nickName is read from the field, not through getNickName, so the log shows the stored value
     * without the encoding step.
     */
    @Override
    public String toString() {
        return "LoginInfoResponse{" +
                "returnCode='" + returnCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", data='" + data + '\'' +
                ", id=" + id +
                ", userCode='" + userCode + '\'' +
                ", accoutType=" + accoutType +
                ", nickName='" + nickName + '\'' +
                ", vipTime=" + vipTime +
                ", svipTime=" + svipTime +
                ", emailChecked='" + emailChecked + '\'' +
                ", phoneChecked='" + phoneChecked + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", loginType='" + loginType + '\'' +
                ", pilotFlag='" + pilotFlag + '\'' +
                '}';
    }
}
