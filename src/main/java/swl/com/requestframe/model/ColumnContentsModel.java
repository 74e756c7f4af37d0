/*
 * Builds encrypted JSON request bodies for a portal's column, shelf, item, recommendation, search,
 * filter, playback-authorisation and programme-list calls, and sends them through Retrofit
 * services that return RxJava Observables. Each public method serialises its arguments with Gson
 * or JSONObject, encrypts the text once with DesUtil, and posts it to the primary service. On an
 * error it resends the same ciphertext to a secondary service when one was configured. Around
 * every call a SepiaBusInfo record gets a start time in seconds, an elapsed time in milliseconds
 * and a status, and is passed to SSDataCollection.onBusEvent. That record and a one-slot
 * start-time array are shared by all handlers of a call, and the request is only sent once the
 * returned Observable is subscribed.
 */
package swl.com.requestframe.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.fenrelia.sepiasystem.SSDataCollection;
import com.fenrelia.sepiasystem.domain.SepiaBusInfo;
import com.fenrelia.sepiasystem.utils.SSConstans;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Action0;

import swl.com.requestframe.action.PrintHttpStatusAction;
import swl.com.requestframe.action.PrintHttpStatusFunc1;
import swl.com.requestframe.converterFactory.GsonDConverterFactory;
import swl.com.requestframe.entity.BackProgramBean;
import swl.com.requestframe.entity.ColumnContentsBean;
import swl.com.requestframe.entity.FilterByContentBean;
import swl.com.requestframe.entity.FilterGenreBean;
import swl.com.requestframe.entity.ItemDataBean;
import swl.com.requestframe.entity.LiveAuthBean;
import swl.com.requestframe.entity.PbAuthBean;
import swl.com.requestframe.entity.RecommendBean;
import swl.com.requestframe.entity.SearchByNameBean;
import swl.com.requestframe.entity.ShelveDataBean;
import swl.com.requestframe.entity.SimilarRecommendBean;
import swl.com.requestframe.entity.TodayProgramBean;
import swl.com.requestframe.entity.VodAuthBean;
import swl.com.requestframe.requestBody.BackProgramBody;
import swl.com.requestframe.requestBody.ChildColumnBody;
import swl.com.requestframe.requestBody.ColumnContentsBody;
import swl.com.requestframe.requestBody.FilterGenreBody;
import swl.com.requestframe.requestBody.ItemDataBody;
import swl.com.requestframe.requestBody.LiveAuthBody;
import swl.com.requestframe.requestBody.PbAuthBody;
import swl.com.requestframe.requestBody.RecommendBody;
import swl.com.requestframe.requestBody.RootColumnBody;
import swl.com.requestframe.requestBody.SearchByNameBody;
import swl.com.requestframe.requestBody.SearchGlobalByNameBody;
import swl.com.requestframe.requestBody.ShelveDataBody;
import swl.com.requestframe.requestBody.ShelveDataNumDisplayBody;
import swl.com.requestframe.requestBody.SimilarRecommendBody;
import swl.com.requestframe.requestBody.TodayProgramBody;
import swl.com.requestframe.requestBody.VodAuthBody;
import swl.com.requestframe.requestBody.VodColumnAuthBody;
import swl.com.requestframe.serviceImpl.ApiServiceImpl;
import swl.com.requestframe.util.DesUtil;
import swl.com.requestframe.util.RequestLogger;
import swl.com.requestframe.util.RxSchedulerHelper;

/**
 * Holds one or two Retrofit service instances bound to fixed base URLs. Choosing the one-URL
 * constructor gives calls with no failover; the two-URL constructor enables a single retry against
 * a second host.
 */
@NBSInstrumented
public class ColumnContentsModel {

    /**
     * Service bound to mainBaseUrl; every public method makes its first attempt through it.
     */
    private ApiServiceImpl mainService;
    /**
     * mainBaseUrl is the host written into each new SepiaBusInfo. secondBaseUrl replaces it on
     * that record when a call falls back, and stays null when the one-argument constructor is
     * used.
     */
    private String mainBaseUrl, secondBaseUrl;
    /**
     * Null unless the two-URL constructor ran. Each fallback handler tests this null to decide
     * between retrying on the second host and passing the original error on.
     */
    private ApiServiceImpl secondService;

    /**
     * Primary-only setup: with secondService left null, a failed request goes straight to the
     * error hook and produces exactly one metrics event.
     */
    public ColumnContentsModel(String baseUrl) {
        mainBaseUrl = baseUrl;
        mainService = makeService(baseUrl);
    }

    /**
     * Builds two services through separate makeService calls, each with its own client and
     * Retrofit instance, so a failure on the first host can be retried on the second with the same
     * encrypted body.
     */
    public ColumnContentsModel(String baseUrl, String secondBaseUrl) {
        mainBaseUrl = baseUrl;
        this.secondBaseUrl = secondBaseUrl;
        mainService = makeService(baseUrl);
        secondService = makeService(secondBaseUrl);
    }

    /**
     * Called from the constructors once per base URL. Retrofit throws NullPointerException for a
     * null base URL, and IllegalArgumentException for a URL with a path that does not end in a
     * slash, so both constructor arguments must meet that rule.
     */
    private ApiServiceImpl makeService(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level makes OkHttp's logging interceptor log request and response headers together
        // with their full bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The ten-second connect, read and write limits apply to each attempt separately.
        // retryOnConnectionFailure lets OkHttp retry some connection failures itself before the Rx
        // fallback ever sees an error.
        OkHttpClient client = NBSOkHttp3Instrumentation.builderInit()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new Interceptor() {
                    // Application interceptor that logs Request.toString() under the tag "request"
                    // through RequestLogger and forwards the request without changes.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        RequestLogger.d("request", request.toString());
                        // The proceed result must be returned for the call to reach the network
                        // and for its response to flow back to Retrofit.
                        return chain.proceed(request);
                    }
                }).build();

        // RxJavaCallAdapterFactory makes the service methods return rx.Observable, which every
        // public method below chains on. GsonDConverterFactory handles the conversion of bodies
        // and responses.
        Retrofit mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonDConverterFactory.create())
                .build();
        // Retrofit returns a proxy whose methods perform the HTTP calls declared on
        // ApiServiceImpl.
        return mRetrofit.create(ApiServiceImpl.class);
    }

    /**
     * Picks one of three body shapes. columnId 0 gives the root-column body and ignores type,
     * pageNum and pageSize. Otherwise type "1" gives a paged contents body and any other type a
     * child-column body without paging. Example: columnId 12, type "2", pageNum 3 builds a
     * ChildColumnBody and the page values are dropped. A null type with a non-zero columnId throws
     * NullPointerException from equals.
     */
    private String getColumnJsonString(String userToken, String userName, String portalCode, int columnId, String type, int pageNum, int pageSize) {
        String json = null;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Object o;
        if (columnId == 0) {
            o = new RootColumnBody(userToken, userName, portalCode);
        } else {
            if (type.equals("1")) {
                o = new ColumnContentsBody(userToken, userName, portalCode, columnId, type,pageNum, pageSize);
            } else {
                o = new ChildColumnBody(userToken, userName, portalCode, columnId, type);
            }
        }
        if (o != null) {
            if (!(gson instanceof Gson)) {
                json = gson.toJson(o);
            } else {
                json = NBSGsonInstrumentation.toJson(gson, o);
            }
        }
        return json;
    }

    /**
     * columnId 0 selects a global search body that carries no column id; any other value scopes
     * the search to that column. Example: keyWord "news" with columnId 0 builds
     * SearchGlobalByNameBody, while columnId 7 builds SearchByNameBody carrying 7.
     */
    private String getSearchByNameJsonString(String userToken, String userName, String portalCode, int columnId, String keyWord, String type) {
        String json = null;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Object o;
        if (columnId == 0) {
            o = new SearchGlobalByNameBody(userToken, userName, portalCode, keyWord, type);
        } else {
            o = new SearchByNameBody(userToken, userName, portalCode, columnId, keyWord, type);
        }
        if (o != null) {
            if (!(gson instanceof Gson)) {
                json = gson.toJson(o);
            } else {
                json = NBSGsonInstrumentation.toJson(gson, o);
            }
        }
        return json;
    }

    /**
     * Serialises and encrypts eagerly when called, but returns a cold Observable, so nothing is
     * posted until subscription. Example: columnId 0 sends the root-column body whatever type,
     * pageNum and pageSize are, so callers need not fill those for the root.
     */
    public Observable<ColumnContentsBean> getColumnContents(String userToken, String userName, String portalCode, int columnId, String type, int pageNum, int pageSize) {
        // Encrypted once and kept final so the fallback closure can resend exactly this string
        // without serialising or encrypting again.
        final String json = DesUtil.encrypt(getColumnJsonString(userToken, userName, portalCode, columnId, type, pageNum,pageSize));

        // Used only as the label stored in the metrics record. The path actually requested comes
        // from the ApiServiceImpl method.
        final String url = "/api/portalCore/getColumnContents";
        // One record per call, mutated in place by every handler below. It starts with the EPG
        // business type and mainBaseUrl as its host.
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        // A one-element array because anonymous classes can only capture effectively final locals.
        // Slot 0 is written at subscription and rewritten at fallback, and every handler measures
        // elapsed time from it.
        final long[] beginTime = new long[1];
        // onErrorResumeNext sits upstream of the do-hooks, so those hooks see the combined stream.
        // doOnSubscribe fires once for the whole call, and doOnCompleted or doOnError report on
        // whichever attempt ended it. The closing computation2main transformer wraps the fallback
        // and all hooks.
        return mainService.getColumnContents(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends ColumnContentsBean>>() {
                    @Override
                    public Observable<? extends ColumnContentsBean> customCall(Throwable throwable) {
                        // Before switching hosts, closes out the primary attempt as its own event:
                        // milliseconds since subscription plus the status from getHttpStatus() of
                        // the handler's base class.
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            // Restarts the clock and relabels the host so the later completion or
                            // error event times only the retry. Example: start 1,000 ms, primary
                            // fails at 11,400, giving a first event with rsp 10,400. The clock
                            // then resets to 11,400, and a retry that completes at 11,700 is
                            // reported with rsp 300.
                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The second host is tried at most once per call. An error from it is
                            // not caught by this handler again and goes on to doOnError.
                            return secondService.getColumnContents(json);
                        }
                        // With no second service the original throwable is passed on unchanged, so
                        // doOnError records a single failure event that still names the primary
                        // host.
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Stamped at subscription rather than at method call, so any delay before
                        // subscribing is not counted. tm holds whole seconds by integer division:
                        // a start of 5,432,100 ms is stored as "5432".
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Runs after the attempt that delivered the result ends normally. rsp is
                        // the milliseconds since the last clock restart, for example 1,350 minus
                        // 1,000 gives 350, and the status is fixed at 200 rather than read from
                        // the response.
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // Runs the base-class handling first, then records the failed final
                        // attempt with its elapsed time and getHttpStatus().
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<ColumnContentsBean>computation2main());
    }

    /**
     * 获取卷轴数据
     */
    public Observable<ShelveDataBean> getShelveData(String userToken, String userName, String portalCode, int columnId, String type, int pageNum, int pageSize) {
        // Unlike the column request, the body shape here is fixed: ShelveDataBody always carries
        // the column id, type and both paging values.
        ShelveDataBody shelveDataBody = new ShelveDataBody(userToken, userName, portalCode, columnId, type, pageNum, pageSize);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(shelveDataBody);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, shelveDataBody);
        }
        // Encrypted a single time; the fallback below resends this same ciphertext to the second
        // host.
        final String json = DesUtil.encrypt(plainJson);

        final String url = "/api/portalCore/getShelveData";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        // Timing slot shared by the subscribe, fallback, completion and error handlers of this
        // call only; each call to the method gets its own.
        final long[] beginTime = new long[1];
        // Same failover and metrics flow as getColumnContents. A failed primary attempt yields one
        // event when a second host exists, followed by one event for the final outcome.
        return mainService.getShelveData(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends ShelveDataBean>>() {
                    @Override
                    public Observable<? extends ShelveDataBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            // The clock and host label change before the retry is issued, so the
                            // final event describes the second host alone.
                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            return secondService.getShelveData(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The first timestamp is taken when the subscriber attaches, before the
                        // primary request starts.
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Success is always recorded as status 200, whichever host answered.
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // Records the final failure: the primary one when no second service
                        // exists, otherwise the retry's.
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<ShelveDataBean>computation2main());
    }
 /**
     * 获取卷轴数据 根据 num_diaplay
     */
    public Observable<ShelveDataBean> getShelveDataByNumber(String userToken, String userName, String portalCode, int columnId, String type, int pageNum, int pageSize,int num_display) {
        // Adds num_display to the shelf request body. Everything else matches getShelveData,
        // including the service method and the metrics label.
        ShelveDataNumDisplayBody shelveDataBody = new ShelveDataNumDisplayBody(userToken, userName, portalCode, columnId, type, pageNum, pageSize,num_display);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(shelveDataBody);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, shelveDataBody);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        // Same label as getShelveData, so events from the two methods cannot be told apart by url.
        final String url = "/api/portalCore/getShelveData";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Posts through the same getShelveData service method as the plain shelf request; only the
        // encrypted body differs.
        return mainService.getShelveData(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends ShelveDataBean>>() {
                    @Override
                    public Observable<? extends ShelveDataBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The retry reuses the ciphertext that already carries num_display, so
                            // both hosts receive the same request.
                            return secondService.getShelveData(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Start time for the whole call; the fallback handler overwrites it only
                        // if a retry happens.
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<ShelveDataBean>computation2main());
    }

    /**
     * 获取单条数据的具体信息
     */
    public Observable<ItemDataBean> getItemData(String userToken, String userName, String portalCode, String contentId, String contentType) {
        // contentId and contentType are passed as strings unchanged, so the caller supplies the
        // exact identifiers the body class serialises.
        ItemDataBody itemDataBody = new ItemDataBody(userToken, userName, portalCode, contentId, contentType);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(itemDataBody);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, itemDataBody);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/getItemData";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Failover and timing follow the same pattern: at most one retry on the second host, with
        // one event for each ended attempt.
        return mainService
                .getItemData(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends ItemDataBean>>() {
                    @Override
                    public Observable<? extends ItemDataBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The retry sends the identical encrypted item request to the second
                            // host.
                            return secondService.getItemData(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Completion reports the elapsed time of the last attempt only, not the
                        // total since subscription, when a retry happened.
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<ItemDataBean>computation2main());
    }

    /**
     * 获取首页推荐
     * @param args id
     * @return 推荐列表
     */
    public Observable<RecommendBean> getRecommends(String userToken, String userName, String portalCode, String... args) {
        // Java packs the trailing ids into an array. A call with no ids passes an empty array
        // rather than null, and RecommendBody receives that array as it is.
        RecommendBody recommendBody = new RecommendBody(userToken, userName, portalCode, args);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(recommendBody);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, recommendBody);
        }

        final String json = DesUtil.encrypt(plainJson);
        final String url = "/api/portalCore/getRecommends";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Recommendation requests go through the same single-retry and two-event metrics scheme as
        // the other calls.
        return mainService.getRecommends(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends RecommendBean>>() {
                    @Override
                    public Observable<? extends RecommendBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The second host receives exactly the ciphertext already built, so no
                            // extra serialisation happens during failover.
                            return secondService.getRecommends(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<RecommendBean>computation2main());
    }

    /**
     * 获取相似推荐
     *
     * @return 推荐列表
     */
    public Observable<SimilarRecommendBean> getSimilarRecommends(String userToken, String userName, String portalCode, String type, String contentId) {
        // type and contentId go into SimilarRecommendBody in that order, which is not the order of
        // the method's parameters.
        SimilarRecommendBody body = new SimilarRecommendBody(userToken, userName, portalCode, type, contentId);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(body);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, body);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        // The metrics label names searchByContent even though the service method called is
        // getSimilarRecommends, so events for this call appear under that label.
        final String url = "/api/portalCore/searchByContent";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Primary attempt; on failure the resume handler below decides between retrying and
        // passing the error on.
        return mainService.getSimilarRecommends(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends SimilarRecommendBean>>() {
                    @Override
                    public Observable<? extends SimilarRecommendBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            return secondService.getSimilarRecommends(json);
                        }
                        // Without a second service the original error continues to the error hook
                        // below.
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // Records elapsed time and getHttpStatus() for the attempt that finally
                        // failed.
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<SimilarRecommendBean>computation2main());
    }

    /**
     * 按关键字查询
     * 当columnId为0时，执行全局查询
     */
    public Observable<SearchByNameBean> searchByName(String userToken, String userName, String portalCode, int columnId, String keyWord, String type) {

        // The body shape is chosen by getSearchByNameJsonString: columnId 0 gives a global search,
        // any other value a column-scoped one.
        final String json = DesUtil.encrypt(getSearchByNameJsonString(userToken, userName, portalCode, columnId, keyWord, type));
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/searchByName";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Both global and column searches go through the same searchByName service method; only
        // the encrypted body tells them apart.
        return mainService.searchByName(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends SearchByNameBean>>() {
                    @Override
                    public Observable<? extends SearchByNameBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The retry reuses the same encrypted search body, so a global search
                            // stays global on the second host.
                            return secondService.searchByName(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<SearchByNameBean>computation2main());
    }

    /**
     * 获取筛选数据
     *
     * @return 筛选数据
     */
    public Observable<FilterGenreBean> filterGenre(String userToken, String userName, String portalCode) {
        // The genre-filter body carries only the three identity values; no column or paging is
        // sent.
        FilterGenreBody body = new FilterGenreBody(userToken, userName, portalCode);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(body);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, body);
        }

        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/filterGenre";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // The first attempt goes to the main host, with the usual single fallback and metrics
        // hooks.
        return mainService.filterGenre(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends FilterGenreBean>>() {
                    @Override
                    public Observable<? extends FilterGenreBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The second host is asked for the same filter data with the identical
                            // ciphertext.
                            return secondService.filterGenre(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<FilterGenreBean>computation2main());
    }

    /**
     * Builds the filter body by hand with JSONObject. The six fixed keys are always written, and
     * country, tags and year are added only when non-null. Example: country "US", tags null and
     * year "2020" yield keys originalCountry and year but no tags key.
     */
    private String getFilterJsonString(String userToken, String userName, String portalCode, int columnId, String country, String tags, String year, int pageNum, int pageSize) {
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of writing null, so a null
            // userToken, userName or portalCode is simply absent from the body.
            jsonObject.put("userToken", userToken);
            jsonObject.put("userName", userName);
            jsonObject.put("portalCode", portalCode);
            // Numbers are stored as JSON numbers, not strings, so columnId 5 is written as 5.
            jsonObject.put("columnId", columnId);
            jsonObject.put("pageNum",pageNum);
            jsonObject.put("pageSize",pageSize);

            if (country != null) {
                // The key is originalCountry, not country; the server-side name differs from the
                // parameter name.
                jsonObject.put("originalCountry", country);
            }
            if (tags != null) {
                jsonObject.put("tags", tags);
            }
            if (year != null) {
                jsonObject.put("year", year);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(jsonObject instanceof JSONObject)) {
            json = jsonObject.toString();
        } else {
            // Produces the compact JSON text that filterByContent encrypts.
            json = NBSJSONObjectInstrumentation.toString(jsonObject);
        }
        return json;
    }
    /**
     * Same body as getFilterJsonString with one extra numeric key, num_display, always present;
     * the optional keys are still skipped when null.
     */
    private String getFilterJsonByNumber(String userToken, String userName, String portalCode, int columnId, String country, String tags, String year, int pageNum, int pageSize,int num_display) {
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userToken", userToken);
            jsonObject.put("userName", userName);
            jsonObject.put("portalCode", portalCode);
            jsonObject.put("columnId", columnId);
            jsonObject.put("pageNum",pageNum);
            jsonObject.put("pageSize",pageSize);
            // num_display is written as a number even when it is 0; there is no "absent" value for
            // it.
            jsonObject.put("num_display",num_display);

            if (country != null) {
                jsonObject.put("originalCountry", country);
            }
            if (tags != null) {
                jsonObject.put("tags", tags);
            }
            if (year != null) {
                jsonObject.put("year", year);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(jsonObject instanceof JSONObject)) {
            json = jsonObject.toString();
        } else {
            json = NBSJSONObjectInstrumentation.toString(jsonObject);
        }
        return json;
    }

    /**
     * 根据筛选条件获取列表
     */
    public Observable<FilterByContentBean> filterByContent(String userToken, String userName, String portalCode, int columnId, String country, String tags, String year, int pageNum, int pageSize) {
        // Filter values travel inside the encrypted JSON text built by getFilterJsonString; null
        // filters are omitted rather than sent as null.
        final String json = DesUtil.encrypt(getFilterJsonString(userToken, userName, portalCode, columnId, country, tags, year, pageNum, pageSize));
        Log.e("xxx","json = "+json);

        final String url = "/api/portalCore/filterByContent";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Posts to the filterByContent service method, with retry on the second host when one
        // exists.
        return mainService.filterByContent(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends FilterByContentBean>>() {
                    @Override
                    public Observable<? extends FilterByContentBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            return secondService.filterByContent(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logs the final failure with its elapsed time and status from the
                        // handler's base class.
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<FilterByContentBean>computation2main());
    }
    /**
     * 根据筛选条件获取列表
     */
    public Observable<FilterByContentBean> filterByContentByNumber(String userToken, String userName, String portalCode, int columnId, String country, String tags, String year, int pageNum, int pageSize,int num_display) {
        // Same as filterByContent except that the body includes num_display; both methods share
        // the service method and the metrics label.
        final String json = DesUtil.encrypt(getFilterJsonByNumber(userToken, userName, portalCode, columnId, country, tags, year, pageNum, pageSize,num_display));
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/filterByContent";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Uses the same filterByContent service method as the plain filter call, so only the body
        // distinguishes the two.
        return mainService.filterByContent(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends FilterByContentBean>>() {
                    @Override
                    public Observable<? extends FilterByContentBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The retry posts the body that already includes num_display.
                            return secondService.filterByContent(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<FilterByContentBean>computation2main());
    }

    /**
     * 视频点播鉴权
     */
    private String getVodAuthJsonString(String userToken, String userName, String portalCode, String type, int columnId, String contentId, String title, int playPoint) {


        // type "1" builds VodAuthBody, which has no column id. Any other type builds
        // VodColumnAuthBody, which also carries columnId. Example: type "2" with columnId 9 sends
        // 9, while type "1" drops it. A null type throws NullPointerException from equals.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = null;
        if (type.equals("1")) {
            VodAuthBody body = new VodAuthBody(userToken, userName, portalCode, type, contentId, title, playPoint);
            if (!(gson instanceof Gson)) {
                json = gson.toJson(body);
            } else {
                // Serialised with HTML escaping off, so characters in title such as & stay literal
                // before encryption.
                json = NBSGsonInstrumentation.toJson((Gson) gson, body);
            }
        } else {
            VodColumnAuthBody body = new VodColumnAuthBody(userToken, userName, portalCode, type, columnId, contentId, title, playPoint);
            if (!(gson instanceof Gson)) {
                json = gson.toJson(body);
            } else {
                json = NBSGsonInstrumentation.toJson((Gson) gson, body);
            }
        }
        return json;
    }

    /**
     * 视频点播鉴权
     */
    public Observable<VodAuthBean> vodAuthByContentId(String userToken, String userName, String portalCode, String type, int columnId, String contentId, String title, int playPoint) {
        // The body shape depends on type through getVodAuthJsonString; the rest follows the common
        // encrypt, post and fallback flow.
        final String json = DesUtil.encrypt(getVodAuthJsonString(userToken, userName, portalCode, type, columnId, contentId, title, playPoint));
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/startPlayVOD";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // The playback authorisation request goes to the main host first; the same ciphertext is
        // resent to the second host on failure when one exists.
        return mainService.vodAuthByContentId(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends VodAuthBean>>() {
                    @Override
                    public Observable<? extends VodAuthBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The same ciphertext, including title and playPoint, is replayed
                            // unchanged against the second host.
                            return secondService.vodAuthByContentId(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<VodAuthBean>computation2main());
    }

    /**
     * 直播点播鉴权
     */
    public Observable<LiveAuthBean> liveAuthByContentId(String userToken, String userName, String portalCode, String type, int columnId, String channelCode) {
        // Unlike the VOD request, the live body always carries columnId whatever type is, since
        // only one body class is used.
        LiveAuthBody body = new LiveAuthBody(userToken, userName, portalCode, type, columnId, channelCode);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(body);
        } else {
            plainJson = NBSGsonInstrumentation.toJson((Gson) gson, body);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/startPlayLive";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Live authorisation follows the same single-fallback and metrics sequence.
        return mainService.liveAuthByContentId(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends LiveAuthBean>>() {
                    @Override
                    public Observable<? extends LiveAuthBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The second host receives the identical live authorisation request.
                            return secondService.liveAuthByContentId(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<LiveAuthBean>computation2main());
    }

    /**
     * 回看鉴权
     */
    public Observable<PbAuthBean> pbAuthByContentId(String userToken, String userName, String portalCode, String type, int columnId, String channelCode, String contentId) {
        // The playback-for-past-programmes body carries both channelCode and contentId in addition
        // to type and columnId.
        PbAuthBody body = new PbAuthBody(userToken, userName, portalCode, type, columnId, channelCode, contentId);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(body);
        } else {
            plainJson = NBSGsonInstrumentation.toJson((Gson) gson, body);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/startPlayBTV";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Sent to the main host first; the event label is startPlayBTV.
        return mainService.pbAuthByContentId(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends PbAuthBean>>() {
                    @Override
                    public Observable<? extends PbAuthBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The retry passes the same encrypted body to the second host's
                            // pbAuthByContentId.
                            return secondService.pbAuthByContentId(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<PbAuthBean>computation2main());
    }

    /**
     * 获取当天的直播节目单
     */
    public Observable<TodayProgramBean> getTodayProgram(String userToken, String userName, String portalCode, int columnId) {
        // Only the column id selects the schedule; no date or channel is part of the body built
        // here.
        TodayProgramBody shelveDataBody = new TodayProgramBody(userToken, userName, portalCode, columnId);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(shelveDataBody);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, shelveDataBody);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/getTodayProgram";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // The schedule request uses the common flow: one event per ended attempt and at most one
        // retry.
        return mainService.getTodayProgram(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends TodayProgramBean>>() {
                    @Override
                    public Observable<? extends TodayProgramBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // The retry asks the second host for the same column's schedule.
                            return secondService.getTodayProgram(json);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<TodayProgramBean>computation2main());
    }

    /**
     * 获取回看节目单
     */
    public Observable<BackProgramBean> getAllbackProgram(String userToken, String userName, String portalCode, int columnId, String channelCode) {
        // The body names both the column and the channel whose past programmes are requested.
        BackProgramBody body = new BackProgramBody(userToken, userName, portalCode, columnId, channelCode);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String plainJson = null;
        if (!(gson instanceof Gson)) {
            plainJson = gson.toJson(body);
        } else {
            plainJson = NBSGsonInstrumentation.toJson(gson, body);
        }
        final String json = DesUtil.encrypt(plainJson);
        Log.e("xxx","json = "+json);
        final String url = "/api/portalCore/getAllbackProgram";
        final SepiaBusInfo busInfo = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, url, mainBaseUrl);

        final long[] beginTime = new long[1];
        // Primary request for the list of past programmes; an error is either retried once or
        // passed on.
        return mainService.getAllbackProgram(json)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BackProgramBean>>() {
                    @Override
                    public Observable<? extends BackProgramBean> customCall(Throwable throwable) {
                        if (secondService != null) {
                            busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                            busInfo.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(busInfo);

                            beginTime[0] = System.currentTimeMillis();
                            busInfo.setIp(secondBaseUrl);
                            busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                            // Resends the same encrypted channel request; a failure here is final
                            // and reaches the error hook.
                            return secondService.getAllbackProgram(json);
                        }
                        // Without a second service the primary error is what the subscriber
                        // finally receives.
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        busInfo.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Completion records status 200 with the elapsed time of whichever attempt
                        // succeeded.
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(200);
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // Base-class handling runs before the final failure event is recorded with
                        // getHttpStatus().
                        super.call(throwable);
                        busInfo.setRsp(System.currentTimeMillis() - beginTime[0]);
                        busInfo.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(busInfo);
                    }
                })
                .compose(RxSchedulerHelper.<BackProgramBean>computation2main());
    }

}
