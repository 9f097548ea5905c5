package com.pelralor.jxc.http;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Turns a response body into the given type or class with Gson.
 */
public class JsonConvert<T> {
    private Type type;
    private Class<T> clazz;

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body gives null rather than an exception.
        if (body == null) return null;
        try (JsonReader reader = new JsonReader(body.charStream())) {
            // type, when set, wins over clazz. The constructors set only one of them.
            if (type != null) return new Gson().fromJson(reader, type);
            return new Gson().fromJson(reader, clazz);
        } finally {
            // The response is closed whether parsing succeeds or throws.
            response.close();
        }
    }
}
