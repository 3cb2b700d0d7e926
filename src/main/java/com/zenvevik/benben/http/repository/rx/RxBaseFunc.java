/*
 * Its shape, ApiResponse in and ObservableSource out, fits flatMap, so failures reported by the
 * server travel down the error channel instead of reaching onNext.
 */
package com.zenvevik.benben.http.repository.rx;

import com.zenvevik.benben.http.repository.dao.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Passes a success envelope on and turns any other into an RxApiException.
 */
public class RxBaseFunc<T> implements Function<ApiResponse<T>, ObservableSource<ApiResponse<T>>> {
    @Override
    public ObservableSource<ApiResponse<T>> apply(ApiResponse<T> response) {
        // Only code 1 passes through. For example, code 103 with msg "m" becomes
        // RxApiException(103, "m"), which an RxBaseObserver receives as error(103, "m").
        if (response.getCode() == ApiResponse.SUCCESS) {
            return Observable.just(response);
        }
        return Observable.error(new RxApiException(response.getCode(), response.getMsg()));
    }
}
