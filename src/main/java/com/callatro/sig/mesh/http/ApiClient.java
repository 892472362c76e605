/*
 * Builds and caches one Retrofit-backed AccountApiService per server index. Each service runs on
 * an OkHttp client that adds a form-urlencoded Content-Type header, logs traffic and uses the
 * certificates from SslHelper for TLS. getApi creates a client the first time an index is used and
 * reuses it afterwards. pingServer is separate: it checks reachability with a bare client that has
 * only a connect timeout, with no custom TLS or interceptors.
 */
package com.callatro.sig.mesh.http;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.d.logger.Logger;
import com.callatro.sig.mesh.command.AccountApiService;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private Retrofit retrofit;
    private AccountApiService api;
    /**
     * Static and reassigned by every new ApiClient, so it holds the client of the most recently
     * created instance, while each Retrofit keeps the client it was built with.
     */
    private static OkHttpClient httpClient;
    /**
     * Cache keyed by server index; the initial capacity of 3 only sizes the array and does not cap
     * it.
     */
    private static SparseArray<ApiClient> instances = new SparseArray<>(3);

    private ApiClient(int serverIndex) {

        SslHelper.SslConfig sslConfig = SslHelper.createSslConfig(BaseApplication.context());

        // Interceptors run in the order added, so the Content-Type header is already on the
        // request when LoggingInterceptor logs it.
        httpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(5656, TimeUnit.MILLISECONDS)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(@NonNull Chain chain) throws IOException {

                                Request originalRequest = chain.request();
                                Request request = originalRequest.newBuilder()
                                        .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                                        .build();
                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(new LoggingInterceptor())
                        .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                        .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                        .retryOnConnectionFailure(true)
                        .build();

        // Scalars is registered before Gson, so String and primitive bodies are converted as plain
        // text and all other types fall through to Gson JSON conversion.
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(AppConfig.getServerUrl(serverIndex))
                .build();

        api = retrofit.create(AccountApiService.class);

    }

    /**
     * Returns the cached service for serverIndex, constructing and storing a new ApiClient the
     * first time an index is requested.
     */
    public static AccountApiService getApi(int serverIndex) {
        ApiClient client = instances.get(serverIndex);
        if (client == null) {
            client = new ApiClient(serverIndex);
            instances.put(serverIndex, client);
        }
        return client.api;
    }

    private static OkHttpClient createPlainClient() {
        return new OkHttpClient.Builder()
                        .connectTimeout(5656, TimeUnit.MILLISECONDS)
                        .build();
    }

    /**
     * Performs a blocking GET, so it must not run on the main thread. It returns true only for a
     * 2xx response, and false on any other status or on an IOException.
     */
    public static boolean pingServer() {

        boolean reachable = false;
        String result = "";
        // The target is the server URL for index 1 when AccountApi.serviceType is 1, and a fixed
        // public web address otherwise.
        Request request = new Request.Builder()
                .url(com.callatro.sig.mesh.command.AccountApi.serviceType == 1 ? AppConfig.getServerUrl(1) : "https://www.baidu.com/")
                .build();//请求访问的网址
        try {
            Response response = createPlainClient().newCall(request).execute();
            if (response.isSuccessful()) {//返回连接成功
                reachable = true;
                result = "success";
            } else {
                result = "failed";
            }
            // Closes the response to release the connection; the body is never read.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "IOException";
            Logger.debug("SocketService--ping--result = " + e.toString());
        }
        // result only feeds this log line and has no effect on the return value.
        Logger.debug("SocketService--ping--result = " + result);
        return reachable;
    }
}
