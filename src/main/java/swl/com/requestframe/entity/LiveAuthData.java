/*
 * Holder for a live authorization result with three lists: ShelveAddress entries, ProductPrice
 * entries and PackgePrice entries.
 */
package swl.com.requestframe.entity;

import java.util.List;

public class LiveAuthData {
    /**
     * Every list stays null until its setter runs, so readers must check before iterating; unlike
     * PackgePrice, this class is not Serializable.
     */
    private List<ShelveAddress> liveAddressList;
    private List<ProductPrice> productPriceList;
    private List<PackgePrice> packgePriceList;

    public List<ShelveAddress> getLiveAddressList() {
        return liveAddressList;
    }

    public void setLiveAddressList(List<ShelveAddress> liveAddressList) {
        this.liveAddressList = liveAddressList;
    }

    public List<ProductPrice> getProductPriceList() {
        return productPriceList;
    }

    public void setProductPriceList(List<ProductPrice> productPriceList) {
        this.productPriceList = productPriceList;
    }

    public List<PackgePrice> getPackgePriceList() {
        return packgePriceList;
    }

    public void setPackgePriceList(List<PackgePrice> packgePriceList) {
        this.packgePriceList = packgePriceList;
    }
}
