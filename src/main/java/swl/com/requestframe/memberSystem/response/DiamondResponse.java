/*
 * Plain mutable data holder with no logic of its own. It carries a string return code, error
 * message and data, an account type kept as text, and two integer time counts; toString prints all
 * six fields for logging.
 */
package swl.com.requestframe.memberSystem.response;

public class DiamondResponse {
    private String returnCode;
    private String errorMessage;
    private String data;
    /**
     * Stored as a String here, while LoginInfoResponse keeps its accoutType as an int, so values
     * from the two classes cannot be compared directly.
     */
    private String accoutType;
    /**
     * vipTime and svipTime default to 0 when never set, and toString prints that 0.
     */
    private int vipTime;
    private int svipTime;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAccoutType() {
        return accoutType;
    }

    public void setAccoutType(String accoutType) {
        this.accoutType = accoutType;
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

    @Override
    public String toString() {
        return "DiamondResponse{" +
                "returnCode='" + returnCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", data='" + data + '\'' +
                ", accoutType='" + accoutType + '\'' +
                ", vipTime=" + vipTime +
                ", svipTime=" + svipTime +
                '}';
    }
}
