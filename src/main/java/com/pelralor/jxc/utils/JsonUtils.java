/*
 * Turns JSON text into values. jsonToObject binds a whole string to a class with fastjson,
 * getJsonByKey reads one top-level field as a string with org.json, and parseQiNiuJson copies the
 * fields of an upload response object into an UploadFileModel. Each method catches parse errors,
 * prints the stack trace and returns a fallback instead of throwing.
 */
package com.pelralor.jxc.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelralor.jxc.entity.UploadFileModel;

import org.json.JSONObject;

/**
 * @Description: json工具
 */
public class JsonUtils {
    /**
     * 解析jsonObject数据，失败时返回null
     */
    public static <T> T jsonToObject(String jsonStr, Class<T> cls) {
        // A null or empty input returns null without trying to parse it.
        if (TextUtils.isEmpty(jsonStr))
            return null;
        T t = null;
        try {
            // If parsing throws, t stays null, so callers get null for bad JSON and for empty
            // input alike.
            t = JSON.parseObject(jsonStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    public static String getJsonByKey(String jsonStr, String key) {
        if (TextUtils.isEmpty(jsonStr))
            return "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString gives an empty string for an absent key, so a missing key, empty input and
            // malformed JSON all give the same result.
            return jsonObject.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static UploadFileModel parseQiNiuJson(JSONObject object, String imageUrl) {
        UploadFileModel qiniuUploadBean = new UploadFileModel();
        // A null object returns a new model with no fields set. If any key read below is missing
        // or has the wrong type, getInt or getString throws and the method returns null.
        if (object != null) {
            try {
                qiniuUploadBean.setId(object.getInt("id"));
                qiniuUploadBean.setEtag(object.getString("etag"));
                qiniuUploadBean.setName(object.getString("name"));
                qiniuUploadBean.setBucket(object.getString("bucket"));
                qiniuUploadBean.setType(object.getString("type"));

                qiniuUploadBean.setKey(object.getString("key"));
                qiniuUploadBean.setFileUrl(object.getString("file_url"));
                // The passed-in imageUrl fills both the image URL and the local path.
                qiniuUploadBean.setIamgeUrl(imageUrl);
                qiniuUploadBean.setLocalPath(imageUrl);

                qiniuUploadBean.setSize(object.getInt("size"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return qiniuUploadBean;
    }
}
