/*
 * Picks image URLs of a given media type from an ImageType's webmedia list, as RxJava 1
 * Observables that emit one string. getFilterInfo emits the first entry whose media type matches,
 * or null, and then completes. The loaders map that entry to its image URL, falling back to the
 * second type and then to a default. A missing bean or list, or no match, yields the string "null"
 * unless another default is given.
 */
package com.fenrelia.koocan.utils;

import com.fenrelia.koocan.bean.WebmediaBean;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class ImageSequenceHelper {

    /**
     * return first type or second type
     * if first not found。return second
     * return null
     */
    public static Observable<String> loadImageType(ImageType bean, String firstType, String secondType) {
        return loadImageType(bean, firstType, secondType, "null");
    }

    /**
     * return first type or second type
     * if first not found。return second
     */
    public static Observable<String> loadImageType(ImageType bean, String firstType, String secondType, final String defaultValue) {
        if (bean != null && bean.getWebmedia() != null) {
            return getFilterInfo(bean, firstType)
                    .zipWith(getFilterInfo(bean, secondType), new Func2<WebmediaBean, WebmediaBean, String>() {
                        @Override
                        public String call(WebmediaBean webmediaBean, WebmediaBean webmediaBean2) {
                            return webmediaBean != null ? webmediaBean.getImageurl() :
                                    (webmediaBean2 != null ? webmediaBean2.getImageurl() : defaultValue);
                        }
                    });
        }
        return Observable.just(defaultValue);
    }

    /**
     * return one type of image
     */
    public static Observable<String> loadImageType(ImageType bean, String type) {
        if (bean != null && bean.getWebmedia() != null) {
            return getFilterInfo(bean, type)
                    .map(new Func1<WebmediaBean, String>() {
                        @Override
                        public String call(WebmediaBean webmediaBean) {
                            return webmediaBean != null ? webmediaBean.getImageurl() : "null";
                        }
                    });
        }
        return Observable.just("null");
    }

    private static Observable<WebmediaBean> getFilterInfo(final ImageType bean, final String type) {
        // The list is scanned on each subscription, not when the Observable is built, and an
        // unmatched type emits null, which RxJava 1 allows.
        return Observable.create(new Observable.OnSubscribe<WebmediaBean>() {
            @Override
            public void call(Subscriber<? super WebmediaBean> subscriber) {
                for (WebmediaBean webmediaBean : bean.getWebmedia()) {
                    if (type.equals(webmediaBean.getMedia_type())) {
                        subscriber.onNext(webmediaBean);
                        subscriber.onCompleted();
                        return;
                    }
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }


    /**
     * Implemented by beans that carry webmedia entries; the constants are media_type values to
     * pass in as types.
     */
    public interface ImageType {
        String TYPE_BANNER = "banner_mobile";
        String TYPE_BACKGROUND = "background";
        String TYPE_TOPIC = "special_mobile";
        String TYPE_ICON = "icon";

        List<WebmediaBean> getWebmedia();
    }
}
