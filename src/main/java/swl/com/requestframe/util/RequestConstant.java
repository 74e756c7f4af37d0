/*
 * Holds shared request settings: the main and backup server base URLs, string codes for column
 * types, search types, payment auth and play types, and the page size.
 */
package swl.com.requestframe.util;

public class RequestConstant {

    public static final String MAIN_BASE_URL ="https://192.168.10.66:8088";  //主
    public static final String SECOND_BASE_URL="https://192.168.10.66:8088"; //备

    //下载APP的分包，栏目和影片  ShelveData
    public static final String CLASS_COLUMN="0"; //栏目
    public static final String SUBJECT_COLUMN="1"; //影片

    //搜索分类类型
    public static final String SEARCH_TYPE_ALL="1";  //全部
    public static final String SEARCH_TYPE_CLASS="2";  //电影
    public static final String SEARCH_TYPE_COLUNM="3";  //甬剧

    //付费鉴权标志
    public static final String PLAY_AUTH_COLUMN="0";
    public static final String PLAY_AUTH_OTHER="1";

    //分页请求数量
    public static final int PAGE_SIZE=10;

    /**
     * Play types go out as the strings "0" to "2", not as ints.
     */
    public static final String PLAY_TYPE_POSITIVE="0"; //正片
    public static final String PLAY_TYPE_TRAILER="1";  //预告片
    public static final String PLAY_TYPE_TIDBITS="2";  //花絮



}
