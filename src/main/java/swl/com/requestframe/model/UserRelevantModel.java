/*
 * Sends device activation and heartbeat requests through Retrofit services built on an
 * instrumented OkHttp client, and reports each attempt's timing and status as a bus event. Each
 * request object is serialized with Gson, encrypted with DesUtil and sent to the main base URL. If
 * that fails and a second base URL was given, the failure is reported and the same encrypted body
 * is retried there. Per call, one SepiaBusInfo and one start-time cell are shared by the
 * subscribe, fallback, completion and error hooks, and the finished chain is passed through
 * RxSchedulerHelper.
 */
package swl.com.requestframe.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Action0;

import swl.com.requestframe.action.PrintHttpStatusAction;
import swl.com.requestframe.action.PrintHttpStatusFunc1;
import swl.com.requestframe.converterFactory.GsonDConverterFactory;
import swl.com.requestframe.entity.ActivateResult;
import swl.com.requestframe.entity.HeartbeatBean;
import swl.com.requestframe.requestBody.HeartbeatBody;
import swl.com.requestframe.requestBody.UserActivateBody;
import swl.com.requestframe.serviceImpl.ApiServiceImpl;
import swl.com.requestframe.util.DesUtil;
import swl.com.requestframe.util.RequestLogger;
import swl.com.requestframe.util.RxSchedulerHelper;

/**
 * model层，负责获取数据
 */
@NBSInstrumented
public class UserRelevantModel {

    /**
     * Both URLs are kept so the bus events can record which host each attempt went to.
     */
    private String mainBaseUrl;
    private String secondBaseUrl;
    private ApiServiceImpl mainService;
    /**
     * Stays null when the one-argument constructor is used; the fallback branches test for that
     * and pass the error on instead of retrying.
     */
    private ApiServiceImpl secondService;

    public UserRelevantModel(String mainBaseUrl) {
        this.mainBaseUrl = mainBaseUrl;
        mainService = makeService(mainBaseUrl);
    }

    public UserRelevantModel(String mainBaseUrl, String secondBaseUrl) {
        this.mainBaseUrl = mainBaseUrl;
        this.secondBaseUrl = secondBaseUrl;
        mainService = makeService(mainBaseUrl);
        secondService = makeService(secondBaseUrl);
    }

    /**
     * Each call builds a separate client and Retrofit instance for the given base URL. The
     * 10-second connect, read and write timeouts apply per attempt, so a dead main host can take
     * around 10 seconds before the fallback starts.
     */
    private ApiServiceImpl makeService(String baseUrl) {
        // 增加Log
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // 自定义level
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit()
                // 失败重连
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                // 添加log日志
                .addInterceptor(httpLoggingInterceptor)
                //自定义Log
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Interceptors run in the order they were added, so this one runs after
                        // the body-level logging interceptor; request.toString() includes the
                        // method and full URL, so query parameters show up here.
                        Request request = chain.request();
                        //这里可以拿到完整的url以及参数
                        RequestLogger.d("request", request.toString());
                        return chain.proceed(request);
                    }
                });

        OkHttpClient client = builder.build();

        // 构造retrofit
        Retrofit mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonDConverterFactory.create())
                .build();

        // Retrofit builds the calling object from the ApiServiceImpl interface; the RxJava adapter
        // makes each method return a cold Observable, and GsonDConverterFactory converts bodies
        // and replies.
        return mRetrofit.create(ApiServiceImpl.class);
    }

    public Observable<ActivateResult> activate(String type,
                                               String sn,
                                               String productModel,
                                               String productName,
                                               String macAddr,
                                               String cpuModel) {
        UserActivateBody body =new UserActivateBody(type,sn,productModel,productName,macAddr,cpuModel);
        // disableHtmlEscaping keeps characters such as <, > and = literal instead of unicode
        // escapes, so the encrypted text holds the JSON exactly as written.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping().create();
        String bodyJson = DesUtil.encrypt(gson.toJson(body));
        Log.e("xxx", "json = " + bodyJson);

        // One info object serves the whole call: it is created with the path and the main URL,
        // then changed in place for the fallback attempt.
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG,
                "/api/portalCore/active", mainBaseUrl);
        // A one-element array lets the anonymous callbacks update the start time, because captured
        // locals must be final.
        final long[] beginTime = new long[1];
        Observable<ActivateResult> source = mainService.activate(bodyJson)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends ActivateResult>>() {
                    @Override
                    public Observable<? extends ActivateResult> customCall(Throwable throwable) {
                        Observable<ActivateResult> result;
                        // The failed main attempt is reported first; then the clock restarts and
                        // info is pointed at the second URL so the next event describes the retry.
                        // For example, if the main host fails after 10000 ms, an event with rsp
                        // 10000 is sent and the retry is timed from a fresh start.
                        if (secondService != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(secondBaseUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            // The same encrypted body is resent unchanged. If this also fails, its
                            // error reaches doOnError below, so a call that fails on both hosts
                            // sends two events.
                            result = secondService.activate(bodyJson);
                        } else {
                            // Without a second service the original error passes through
                            // untouched, and only doOnError reports it.
                            result = Observable.error(throwable);
                        }
                        return result;
                    }

                });

        Observable<ActivateResult> wrapper = source
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // On success the status is fixed at 200, and rsp is measured from the
                        // latest start, which is the retry's start when the fallback ran.
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // The base action runs first, and getHttpStatus is then read from that
                        // same action instance.
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                });

        // info and beginTime are created once per activate call, so subscribing twice to the
        // returned Observable makes both subscriptions share and overwrite them.
        return wrapper.compose(RxSchedulerHelper.computation2main());
    }

    /**
     * Same flow as activate: builds and encrypts a HeartbeatBody and reports under the heartbeat
     * path. It falls back to the second service on error when one exists, and marks success with
     * status 200.
     */
    public Observable<HeartbeatBean> heartbeat(String userToken, String userName, String macAddr) {
        HeartbeatBody body = new HeartbeatBody(userToken,userName,macAddr);
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping().create();
        String bodyJson = DesUtil.encrypt(gson.toJson(body));
        Log.e("xxx", "json = " + bodyJson);

        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG,
                "/api/portalCore/heartbeat", mainBaseUrl);
        final long[] beginTime = new long[1];
        Observable<HeartbeatBean> source = mainService.heartbeat(bodyJson)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends HeartbeatBean>>() {
                    @Override
                    public Observable<? extends HeartbeatBean> customCall(Throwable throwable) {
                        Observable<HeartbeatBean> result;
                        if (secondService != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(secondBaseUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            result = secondService.heartbeat(bodyJson);
                        } else {
                            result = Observable.error(throwable);
                        }
                        return result;
                    }

                });

        Observable<HeartbeatBean> wrapper = source
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintHttpStatusAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                });

        return wrapper.compose(RxSchedulerHelper.computation2main());
    }
}
