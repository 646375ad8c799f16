/*
 * Builds a single ApiService the first time getInstance runs and reuses it afterwards. Bodies are
 * read and written through Gson, and the RxJava2 adapter makes calls return streams, which AppTest
 * reads with blockingFirst.
 */
package com.lorverex.gameplanet.http;

import com.lorverex.gameplanet.utils.SPUtil;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service once. The system property gameplanet.base_url points it at another
 * server than HttpConstants.BASE_URL.
 */
public class Api {

    private static Api instance;
    private final ApiService apiService;

    /**
     * The interceptor reads the token at each request, so a token stored after login takes effect
     * without rebuilding the client.
     */
    private Api() {
        // Every request carries the stored token in the "token" header.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", SPUtil.getString("token"))
                        .build()))
                .build();
        // The base URL is read only here, so the property must be set before the first
        // getInstance. Retrofit also rejects a base URL that does not end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("gameplanet.base_url", HttpConstants.BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling this first still build only one client.
     */
    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
