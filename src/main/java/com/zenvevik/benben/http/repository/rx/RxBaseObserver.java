/*
 * Base observer for the Retrofit Observables: onNext hands each value to the subclass's success,
 * and onError sorts a failure into either the timeout path or the error(code, message) path. By
 * default both paths only show a toast. Subscription and completion are ignored, so a subclass
 * that needs to dispose or react to completion must override those methods.
 */
package com.zenvevik.benben.http.repository.rx;

import com.google.gson.JsonSyntaxException;
import com.xuexiang.xutil.tip.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * @Package: com.zenvevik.benben.http.repository.rx
 * @ClassName: RxBaseObserver
 * @Description: rx往来回调基类
 */
public abstract class RxBaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        // Timeouts, refused connections and unknown hosts all go to timeOut instead of error.
        if (e instanceof TimeoutException || e instanceof SocketTimeoutException
                || e instanceof ConnectException || e instanceof UnknownHostException) {
            timeOut();
        } else if (e instanceof JsonSyntaxException) {
            // A Gson parse failure is reported with code -1 and the exception text appended to the
            // message.
            error(-1, "Json 解析出错" + e.toString());
        } else if (e instanceof RxApiException) {//自定义异常
            // The server's code and message are passed to error as given.
            RxApiException ex = (RxApiException) e;
            if (ex.getCode() == 101 || ex.getCode() == 102 || ex.getCode() == 103
                    || ex.getCode() == 104 || ex.getCode() == 105 || ex.getCode() == 106
                    || ex.getCode() == 107) {
                error(ex.getCode(), ex.getMsg());
            } else {
                error(ex.getCode(), ex.getMsg());
            }
        } else {
            //其他错误
            error(-1, e.getMessage());

        }
    }

    @Override
    public void onNext(T t) {
        // Every emitted item goes straight to success; a single-response Retrofit call emits once
        // per request.
        success(t);
    }

    /**
     * 请求成功回调
     */
    protected abstract void success(T t);

    /**
     * 请求错误回调
     */
    protected void error(int code, String errorMsg) {
        // The default reaction is only a toast; subclasses override this to handle specific codes.
        ToastUtils.toast(errorMsg);
    }

    /**
     * 请求超时回调
     */
    protected void timeOut() {
        ToastUtils.toast("网络链接超时");
    }
}
