/*
 * Stand-in for OkGo's Request: url, params, headers and tag, sent through OkGo's OkHttpClient.
 * GET carries the params in the query, the other methods as a form body.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract String method();

    /** Every method but GET sends its params as a form body, as OkGo does. */
    protected boolean hasBody() {
        return !"GET".equals(method());
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request;
        try {
            request = build();
        } catch (RuntimeException e) {
            deliver(main, callback, new Response<T>(null, e, null));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, new Response<T>(null, e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (!raw.isSuccessful()) {
                    raw.close();
                    deliver(main, callback, new Response<T>(null, new HttpException(raw.code(), raw.message()), raw));
                    return;
                }
                try {
                    deliver(main, callback, new Response<>(callback.convertResponse(raw), null, raw));
                } catch (Throwable e) {
                    deliver(main, callback, new Response<T>(null, e, raw));
                }
            }
        });
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        if (hasBody()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            RequestBody body = form.build();
            return builder.url(url).method(method(), body).build();
        }
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.url(httpUrl.build()).method(method(), null).build();
    }

    private void deliver(Handler main, final AbsCallback<T> callback, final Response<T> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
