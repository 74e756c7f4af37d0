/*
 * Rx mapping base that stores the HTTP status of the incoming value, then hands the same value to
 * the subclass's customCall for the actual result.
 */
package swl.com.requestframe.action;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Func1;

public abstract class PrintHttpStatusFunc1<T, R> implements Func1<T, R> {
    private int status;

    @Override
    public R call(T t) {
        // T must be a Throwable type (or null); any other input throws ClassCastException here,
        // before customCall runs.
        setHttpStatus((Throwable) t);
        return customCall(t);
    }


    /**
     * 功能描述：<br/>
     * 设置状态
     *
     * @param throwable <br/>
     */
    private void setHttpStatus(Throwable throwable) {
        if (throwable != null && throwable instanceof HttpException) {
            status = ((HttpException) throwable).code();
        } else {
            status = -1;
        }
    }

    /**
     * 功能描述：<br/>
     * 获取状态
     *
     * @return <br/>
     */
    public int getHttpStatus() {
        return status;
    }

    /**
     * 功能描述：<br/>
     * 自定义call结果
     *
     * @return <br/>
     */
    public abstract R customCall(T t);
}
