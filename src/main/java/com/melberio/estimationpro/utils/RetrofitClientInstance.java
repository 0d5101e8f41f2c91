package com.melberio.estimationpro.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app's server. Its address comes from the system property
 * estimation.server.url (it must end in "/"), this machine by default. Answers are handed to
 * the main thread, where the callers touch views.
 */
public class RetrofitClientInstance {
    public static Retrofit getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("estimation.server.url", "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
