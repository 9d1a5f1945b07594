package com.zenritor.qrcodereader.http;

import com.zenritor.qrcodereader.BuildConfig;
import com.zenritor.qrcodereader.utils.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app. The system property "api.base.url", when given, stands in for
 * BuildConfig.API_BASE_URL, so runs and tests can point the app at another server.
 */
public class RetrofitClientInstance {

    private static Retrofit sRetrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        if (sRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(Constants.TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(Constants.TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", BuildConfig.API_BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
