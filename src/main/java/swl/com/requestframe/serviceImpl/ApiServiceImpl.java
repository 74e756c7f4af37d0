/*
 * Declares the portal's HTTP API as a Retrofit interface. Each method is a POST under
 * /api/portalCore that sends a JSON header and takes an already serialized JSON string as the
 * request body. Each method returns an RxJava Observable that emits the response parsed into the
 * entity bean named in its return type. Callers build the JSON text themselves, because this
 * interface converts no Java objects into the request.
 */
package swl.com.requestframe.serviceImpl;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

import swl.com.requestframe.entity.ActivateResult;
import swl.com.requestframe.entity.BackProgramBean;
import swl.com.requestframe.entity.ColumnContentsBean;
import swl.com.requestframe.entity.FilterByContentBean;
import swl.com.requestframe.entity.FilterGenreBean;
import swl.com.requestframe.entity.HeartbeatBean;
import swl.com.requestframe.entity.ItemDataBean;
import swl.com.requestframe.entity.LiveAuthBean;
import swl.com.requestframe.entity.PbAuthBean;
import swl.com.requestframe.entity.RecommendBean;
import swl.com.requestframe.entity.SearchByNameBean;
import swl.com.requestframe.entity.ShelveDataBean;
import swl.com.requestframe.entity.SimilarRecommendBean;
import swl.com.requestframe.entity.TodayProgramBean;
import swl.com.requestframe.entity.VodAuthBean;

/**
 * Every path starts with "/", so Retrofit resolves it against the host root of the base URL and
 * drops any path the base URL carries. Method names do not always match their paths:
 * getSimilarRecommends posts to searchByContent, and the auth methods post to startPlayVOD,
 * startPlayLive and startPlayBTV. The four favorite methods all parse into RecommendBean, so a
 * change to that bean affects recommendations and favorites alike.
 */
public interface ApiServiceImpl {

    //激活
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/active")
    Observable<ActivateResult> activate(@Body String data);

    //获取回看列表
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getAllbackProgram")
    Observable<BackProgramBean> getAllbackProgram(@Body String data);

    //获取直播列表
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getTodayProgram")
    Observable<TodayProgramBean> getTodayProgram(@Body String data);

    //根据影片Conid获得播放鉴权地址
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/startPlayVOD")
    Observable<VodAuthBean> vodAuthByContentId(@Body String data);

    //根据频道id获得直播页播放鉴权地址
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/startPlayLive")
    Observable<LiveAuthBean> liveAuthByContentId(@Body String data);

    //根据节目ID获得回看的播放鉴权地址
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/startPlayBTV")
    Observable<PbAuthBean> pbAuthByContentId(@Body String data);

    //根据栏目的columnId获得影片列表
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getColumnContents")
    Observable<ColumnContentsBean> getColumnContents(@Body String data);

    //获取Menu Icon数据, Banner,Pip 数据
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getShelveData")
    Observable<ShelveDataBean> getShelveData(@Body String data);

    //获取影院\最新 数据
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getItemData")
    Observable<ItemDataBean> getItemData(@Body String data);

    //心跳
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/heartbeat")
    Observable<HeartbeatBean> heartbeat(@Body String data);

    //获取展势榜、相关推荐，看了还看
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getRecommends")
    Observable<RecommendBean> getRecommends(@Body String data);

    //删除收藏
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/delFavorite")
    Observable<RecommendBean> delFavorite(@Body String data);

    //添加收藏
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/addFavorite")
    Observable<RecommendBean> addFavorite(@Body String data);

    //获取收藏列表
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/getFavorites")
    Observable<RecommendBean> getFavorites(@Body String data);

    //修改收藏
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/updateFavorite")
    Observable<RecommendBean> updateFavorite(@Body String data);

    //根据影片名获取影片列表
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/searchByName")
    Observable<SearchByNameBean> searchByName(@Body String data);

    //相似推荐
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/searchByContent")
    Observable<SimilarRecommendBean> getSimilarRecommends(@Body String data);

    //根据节目获取筛选条件
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/filterGenre")
    Observable<FilterGenreBean> filterGenre(@Body String data);
   //根据节目筛选条件获取影片列表
    @Headers("Content-type:application/json;charset=utf-8")
    @POST("/api/portalCore/filterByContent")
    Observable<FilterByContentBean> filterByContent(@Body String data);



}
