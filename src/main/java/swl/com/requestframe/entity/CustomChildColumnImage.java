/*
 * Serializable pairing of a parent column name with its list of child column images.
 */
package swl.com.requestframe.entity;

import java.io.Serializable;
import java.util.List;

public class CustomChildColumnImage implements Serializable {
    private String parentName;
    private List<ChildColumnImage> imageList;

    public CustomChildColumnImage(String parentName, List<ChildColumnImage> imageList) {
        this.parentName = parentName;
        // Stores the caller's list reference as is, so later changes to that list show up here.
        this.imageList = imageList;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public List<ChildColumnImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<ChildColumnImage> imageList) {
        this.imageList = imageList;
    }
}
