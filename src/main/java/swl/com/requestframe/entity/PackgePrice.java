/*
 * Serializable package entry with a code, a name and a price.
 */
package swl.com.requestframe.entity;

import java.io.Serializable;

public class PackgePrice implements Serializable{
    private String packgeCode;
    private String packgeName;
    /**
     * Stored as float, which keeps about seven significant digits, so for example 12345.67 does
     * not round-trip exactly.
     */
    private float price;

    public String getPackgeCode() {
        return packgeCode;
    }

    public void setPackgeCode(String packgeCode) {
        this.packgeCode = packgeCode;
    }

    public String getPackgeName() {
        return packgeName;
    }

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
