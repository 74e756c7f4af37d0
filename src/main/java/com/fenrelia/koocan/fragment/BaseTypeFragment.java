/*
 * Holds a category bean and its vod type for typed fragments. On loadData it records the
 * category's first subcategory code into a static slot chosen by type. The static fields are
 * shared by all instances, so the last fragment loaded for a type sets that type's code. Types
 * other than the five listed cases leave every slot unchanged.
 */
package com.fenrelia.koocan.fragment;

import com.fenrelia.koocan.bean.HomeRecommendItemBean;

public class BaseTypeFragment extends BaseFragment {
    public static final String BUNDLE_TYPE = "type";
    public static String similarCode_Movie;
    public static String similarCode_Tv;
    public static String similarCode_Variety;
    public static String similarCode_Document;
    public static String similarCode_Child;

    protected String vodType;

    protected HomeRecommendItemBean mHomeRecommendItemBean;

    public void loadData(HomeRecommendItemBean homeRecommendItemBean, String vodType) {
        this.mHomeRecommendItemBean = homeRecommendItemBean;
        this.vodType = vodType;
        setSimilarCodeByType(vodType);
    }

    public HomeRecommendItemBean getRecommendBean() {
        return mHomeRecommendItemBean;
    }


    private void setSimilarCodeByType(String vodType) {
        // vodType must not be null, because a switch on a null String throws NullPointerException.
        switch (vodType) {
            case "movie":
                similarCode_Movie = getTypeSimilarCode();
                break;
            case "teleplay":
                similarCode_Tv = getTypeSimilarCode();
                break;
            case "variety":
                similarCode_Variety = getTypeSimilarCode();
                break;
            case "cartoon":
                similarCode_Child = getTypeSimilarCode();
                break;
            case "documentary":
                similarCode_Document = getTypeSimilarCode();
                break;
        }
    }

    private String getTypeSimilarCode() {
        // Returns null when there is no bean or no subcategories, which clears the slot for that
        // type.
        return mHomeRecommendItemBean != null && mHomeRecommendItemBean.getSubcategory().size() > 0 ?
                mHomeRecommendItemBean.getSubcategory().get(0).getCode() : null;
    }
}
