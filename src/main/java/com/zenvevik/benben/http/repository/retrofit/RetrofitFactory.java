/*
 * Builds one shared Retrofit lazily on the first call and returns that same instance on every
 * later call. Context arguments after the first are ignored, so base_url is read only once per
 * process. Requests go through OkHttp with a 15 s connect timeout and a 30 s read timeout, use
 * Gson for bodies and use RxJava 2 call adapters.
 */
package com.zenvevik.benben.http.repository.retrofit;

import android.content.Context;

import com.zenvevik.benben.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app's server, whose address is the base_url setting.
 */
public class RetrofitFactory {
    private static Retrofit retrofit;

    /**
     * synchronized so that two threads making the first call at the same time cannot build two
     * instances.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
