/*
 * Logs each HTTP exchange. Before forwarding, it writes the request method, URL, headers and
 * decoded body. After the response arrives, it logs status, elapsed milliseconds, headers and
 * body. Both bodies are decoded with the charset named in their Content-Type, defaulting to UTF-8.
 */
package com.callatro.sig.mesh.http;

import okio.Buffer;
import okio.BufferedSource;

import com.d.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {
    private final Charset charset = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 请求
        RequestBody requestBody = request.body();
        String requestBodyString = null;
        if (requestBody != null) {
            Buffer bufferRequest = new Buffer();
            // Serialises the body into a local buffer only to read it as text; the request passed
            // on is the unchanged original.
            requestBody.writeTo(bufferRequest);
            Charset requestCharset = charset;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                requestCharset = contentType.charset(charset);
            }
            requestBodyString = bufferRequest.readString(requestCharset);
        }

        Logger.info("发送请求\nmethod：%s\nurl：%s\nheaders: %sbody：%s",
                request.method(),
                request.url(),
                request.headers(),
                requestBodyString
        );

        long t1 = System.nanoTime();//请求发起的时间
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();//收到响应的时间
        // Measures only the time spent in chain.proceed, converted from nanoseconds with
        // truncation; for example, 12,900,000 ns logs as 12 ms.
        long duration = TimeUnit.NANOSECONDS.toMillis(t2 - t1);//two minus one is ns，to ms

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Forces the whole response body into the source's buffer so it can be logged without
        // consuming it.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset responseCharset = charset;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // A charset name the runtime does not support is caught, and the UTF-8 default is
                // kept.
                responseCharset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // Reads from a clone of the buffer so the original bytes stay available to whoever reads
        // the body later.
        String bodyString = buffer.clone().readString(responseCharset);

        Logger.info("收到响应 %s%s %sms\n请求url：%s\n响应headers: %s\n响应body：%s",
                response.code(),
                response.message(),
                duration,
                response.request().url(),
                response.headers(),
                bodyString
        );


        return response;
    }
}
