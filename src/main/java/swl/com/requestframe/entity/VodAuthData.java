/*
 * Holder for a Vod authorization result: VodAuthMovie entries plus the same ProductPrice and
 * PackgePrice lists that LiveAuthData carries.
 */
package swl.com.requestframe.entity;

import java.util.List;

public class VodAuthData {
    /**
     * All three lists are null until set, and the setters keep the caller's list reference rather
     * than a copy.
     */
    private List<VodAuthMovie> movieList;
    private List<ProductPrice> productPriceList;
    private List<PackgePrice> packgePriceList;

    public List<VodAuthMovie> getMovieList() {
        return movieList;
    }

    public void setMovieList(List<VodAuthMovie> movieList) {
        this.movieList = movieList;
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
