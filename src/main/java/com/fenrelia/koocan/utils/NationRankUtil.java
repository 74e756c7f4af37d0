/*
 * Sorts nation beans by the uppercase first letter of their country name, reading Chinese
 * characters through pinyin. It flags the first bean of each letter, and the caller's map receives
 * that bean's index.
 */
package com.fenrelia.koocan.utils;

import android.text.TextUtils;

import com.fenrelia.koocan.bean.vip.NationBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

/*
* 国家排序
*
* */
public class NationRankUtil {

    /**
     * Mutates the given beans by setting their letter; null entries are skipped.
     */
    public static ArrayList<NationBean> toRankNation(List<NationBean> nationList, Map<String, Integer> map) {
        /**
         * 国家数据获取之后需要按照国家名首字母顺序排列
         *
         * 1.将首字母数据加入数据bean
         * 2.按字母顺序重新拍办
         * 3.去同字母国家首字母相同中第一个为true,其余为false
         *
         * */
        List<NationBean> rankNationList = new ArrayList<>();
        //将首字母数据加入数据bean
        for (int i = 0; i < nationList.size(); i++) {
            if (nationList.get(i) != null) {
                nationList.get(i).setSzm(getFirstEng(nationList.get(i).getCountry()));
                rankNationList.add(nationList.get(i));
            }
        }
        //按字母顺序重新排列
        ArrayList<NationBean> rankResult = new ArrayList<>();
        // Walks codes 65 to 90, A to Z, and keeps input order within a letter; beans whose letter
        // is "#" or outside A to Z are left out. For Brazil, Angola, Benin this gives Angola,
        // Brazil, Benin.
        for (int i = 65; i < 91; i++) {
            String sz = "" + (char) i;
            for (NationBean ele : rankNationList) {
                if (sz.equals(ele.getSzm())) {
                    rankResult.add(ele);
                }
            }
        }
        //将同种字母第一个界面显示首字母
        for (int i = 0; i < rankResult.size(); i++) {
            // A letter already in the caller's map gets no flag. With an empty map the example
            // yields A→0 and B→1, flagging Angola and Brazil. No bean is set to false here.
            if (!map.containsKey(rankResult.get(i).getSzm())) {
                map.put(rankResult.get(i).getSzm(), i);
                rankResult.get(i).setFirstSZM(true);
            }
        }

        return rankResult;
    }


    /*获取首字母并转化为大写英文*/
    public static String getFirstEng(String mName) {
        // Null or empty names get "#".
        String firstEnglish = "#";
        if (!TextUtils.isEmpty(mName)) {
            firstEnglish = getPinYinHeadChar(mName.substring(0, 1)).toUpperCase();
        }
        return firstEnglish;
    }

    public static String getPinYinHeadChar(String str) {
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            // A non-Chinese character gives null here, so only ASCII letters are kept and anything
            // else, such as a digit, becomes "#".
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                if ((word >= 65 && word <= 90) || (word >= 97 && word <= 122))
                    convert += word;
                else
                    convert += "#";
            }
        }
        return convert;
    }
}
