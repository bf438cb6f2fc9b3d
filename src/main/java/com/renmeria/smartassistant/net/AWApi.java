/*
 * Retrofit service for the server. The interface field builds a single client against
 * BuildConfig.DOMAIN, using Gson for bodies and RxJava2 Observables for calls, and getAPI hands
 * out that shared instance.
 */
package com.renmeria.smartassistant.net;

import com.renmeria.smartassistant.BuildConfig;
import com.renmeria.smartassistant.awbean.AWPageWapper;
import com.renmeria.smartassistant.di.module.entity.WrapperRspEntityTest;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务器接口，请求中的action决定操作
 */
public interface AWApi {
    AWApi API = new Retrofit.Builder()
            .baseUrl(BuildConfig.DOMAIN)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(AWApi.class);

    static AWApi getAPI() {
        return API;
    }

    /**
     * Posts the caller-built body to the "api" path; the device page arrives in the wrapper's
     * data, with isOk telling whether the call succeeded.
     */
    @POST("api")
    Observable<WrapperRspEntityTest<AWPageWapper>> getDeviceList(@Body RequestBody body);
}
