/*
 * Plain response holder for a column's contents: a return code, an error message, a total count
 * and the child-column data.
 */
package swl.com.requestframe.entity;

public class ColumnContentsBean {
    private String returnCode;
    private String errorMessage;
    /**
     * Nothing ties this to the length of the child column list in data; the two are set
     * independently.
     */
    private int totalSize;
    private ColumnContentsData data;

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

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public ColumnContentsData getData() {
        return data;
    }

    public void setData(ColumnContentsData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Includes data through ColumnContentsData.toString, which prints the whole child column
        // list.
        return "ColumnContentsBean{" +
                "returnCode='" + returnCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", totalSize=" + totalSize +
                ", data=" + data +
                '}';
    }
}
