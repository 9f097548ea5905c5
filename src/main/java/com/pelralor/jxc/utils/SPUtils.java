/*
 * Wraps one private SharedPreferences file named "AppInfo" with static save and load helpers for
 * strings, booleans and ints. The file and one shared Editor are obtained when the class is first
 * loaded, so the application instance must already exist by then. Each write commits
 * synchronously, and each read falls back to a default when the key is unset.
 */
package com.pelralor.jxc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralor.jxc.AKApplication;

import java.util.Objects;

public class SPUtils {

    /**
     * Objects.requireNonNull throws a NullPointerException during class initialization if the
     * application instance is still null, which aborts loading this class.
     */
    private static SharedPreferences preferences =
            Objects.requireNonNull(AKApplication.Companion.instance()).getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
    /**
     * All writers share this one Editor. Each method commits right after its change, so its edit
     * is written by its own commit.
     */
    private static SharedPreferences.Editor editor = preferences.edit();

    /*key*/

    /**
     * @Description: 移除 key：
     */
    public static void remove(String key) {
        editor.remove(key);
        // commit writes on the calling thread, and its result is ignored here.
        editor.commit();
    }

    /**
     * @Description: 清空 shared
     */
    public static void clear() {
        editor.clear();
        editor.commit();
    }

    /*string*/

    /**
     * 将string保存到本地
     */
    public static boolean saveString(String key, String value) {
        // Returns commit's result: true only if the write reached storage.
        return editor.putString(key, value).commit();
    }

    /**
     * 加载本地string
     */
    public static String loadString(String key) {
        // An unset key reads as an empty string.
        return preferences.getString(key, "");
    }


    /*boolean*/

    /**
     * 将boolean保存到本地
     */
    public static boolean saveBool(String key, Boolean value) {
        // A null Boolean throws a NullPointerException when it is unboxed. The same holds for the
        // default in loadBool.
        return editor.putBoolean(key, value).commit();
    }

    /**
     * 加载本地boolean
     */
    public static boolean loadBool(String key, Boolean value) {
        return preferences.getBoolean(key, value);
    }

    /*Int*/

    /**
     * 将Int保存到本地
     */
    public static boolean saveInteger(String key, int value) {
        return editor.putInt(key, value).commit();
    }

    /**
     * 加载本地Int
     */
    public static int loadInteger(String key) {
        // Gives 90 when the key is unset. Use the two-argument overload to choose another default.
        return preferences.getInt(key, 90);
    }

    /**
     * 加载本地Int, value when the key is unset
     */
    public static int loadInteger(String key, int value) {
        return preferences.getInt(key, value);
    }
}
