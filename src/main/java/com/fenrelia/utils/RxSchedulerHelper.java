/*
 * Both factories return a new Transformer on each call, meant for compose(), so that one chain
 * gets the scheduling without repeating it.
 */
package com.fenrelia.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Transformers that run the upstream work on a background scheduler and deliver on the Android
 * main thread.
 */
public class RxSchedulerHelper {

    public static <T> Observable.Transformer<T, T> io2main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn runs the subscription and the upstream work on the IO pool, and
                // observeOn hands onNext, onError and onCompleted to the main thread.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> computation2main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
