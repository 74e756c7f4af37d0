/*
 * Records the HTTP status code carried by an Rx error so callers can read it afterwards with
 * getHttpStatus; each call overwrites the previous value.
 */
package swl.com.requestframe.action;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

public class PrintHttpStatusAction implements Action1<Throwable> {
    /**
     * Starts at 0 until the first call; -1 afterwards means the error was null or not an
     * HttpException.
     */
    private int status;

    public PrintHttpStatusAction() {
    }

    @Override
    public void call(Throwable e) {
        setHttpStatus(e);
    }

    /**
     * 设置状态
     *
     * @param throwable
     */
    private void setHttpStatus(Throwable throwable) {
        if (throwable != null && throwable instanceof HttpException) {
            status = ((HttpException) throwable).code();
        } else {
            status = -1;
        }
    }

    /**
     * 获取状态
     *
     * @return
     */
    public int getHttpStatus() {
        return status;
    }
}
