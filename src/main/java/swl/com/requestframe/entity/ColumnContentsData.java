/*
 * Serializable wrapper around the list of child columns inside a column contents response.
 */
package swl.com.requestframe.entity;

import java.io.Serializable;
import java.util.List;

public class ColumnContentsData implements Serializable{
    /**
     * Java serialization of this object also needs every ChildColumn element to be Serializable;
     * the list is null until set.
     */
    private List<ChildColumn> childColumnList;

    public List<ChildColumn> getChildColumnList() {
        return childColumnList;
    }

    public void setChildColumnList(List<ChildColumn> childColumnList) {
        this.childColumnList = childColumnList;
    }

    @Override
    public String toString() {
        return "ColumnContentsData{" +
                "childColumnList=" + childColumnList +
                '}';
    }
}
