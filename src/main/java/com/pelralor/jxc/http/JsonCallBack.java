/*
 * OkGo callback that adds the uid and authentication_token headers to each request before it
 * starts, logs a message chosen by the failure's exception type, and turns the raw OkHttp response
 * into T through JsonConvert. The target type comes from the constructor's Type, else its Class,
 * else the type argument of the anonymous subclass, which is then cached in the type field.
 */
package com.pelralor.jxc.http;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.exception.StorageException;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.pelralor.jxc.utils.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class JsonCallBack<T> extends AbsCallback<T> {

    /**
     * Takes precedence over clazz in convertResponse; filled lazily from the generic superclass
     * when both are null.
     */
    private Type             type;
    private Class<T>         clazz;

    public JsonCallBack() {

    }

    public JsonCallBack(Type type) {
        this.type = type;
    }

    public JsonCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        request.headers("uid", HttpConstant.UID)//
                .headers("authentication_token", HttpConstant.AUTHENTICATION_TOKEN);
    }
    /**
     * 访问失败拦截器
     * 用一句话概括现象：找不到服务器、服务器5xx(服务器内部错误)、文件路径不存在、4xx类型的错误
     */
    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        Throwable e = response.getException();
        if (e != null) {
            e.printStackTrace();
        }
        // Checks run in order and only the first matching type logs; other exceptions, including a
        // null one, log nothing here.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            LogUtils.INSTANCE.e("网络连接失败，请连接网络");
        } else if (e instanceof SocketTimeoutException) {
            LogUtils.INSTANCE.e("网络请求超时");
        } else if (e instanceof HttpException) {
            LogUtils.INSTANCE.e("服务器响应码404和500");
        } else if (e instanceof StorageException) {
            LogUtils.INSTANCE.e("SD卡不存在或者没有权限");
        } else if (e instanceof IllegalStateException) {
            LogUtils.INSTANCE.e(e.getMessage());
        }
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        response.body();

        if (type == null) {
            // Used only when no Type was given; this path caches nothing.
            if (clazz != null) {
                JsonConvert<T> convert = new JsonConvert<>(clazz);
                return convert.convertResponse(response);
            }
            // 未指定类型时取子类声明的泛型参数
            Type genType = getClass().getGenericSuperclass();
            // Needs a subclass declaring its type argument directly, such as new
            // JsonCallBack<User>(){}; otherwise this cast fails. The result is kept for later
            // responses.
            type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        }
        // Reached both with a constructor Type and with the derived one.
        JsonConvert<T> convert = new JsonConvert<>(type);
        return convert.convertResponse(response);
    }
}
