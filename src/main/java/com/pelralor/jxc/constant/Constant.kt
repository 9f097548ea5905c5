/*
 * Holds app-wide values: a debug flag, unit suffixes, recording durations, storage directory
 * paths, intent extra names, request codes, stored-setting keys and event bus tags. The paths are
 * built once, when the object is first accessed, by adding subfolders to the external storage
 * root. Each path ends with a separator, so a file name can be appended directly. Fields marked
 * @JvmField appear to Java as plain static fields, and those declared var can be reassigned at
 * runtime for every reader.
 */
package com.pelralor.jxc.constant

import android.os.Environment
import java.io.File

object Constant {
    @JvmField
    val DEBUG = false

    /* 单位Px*/
    const val UNIT_PX = "px"

    /**  字体单位 */
    const val UNIT_SP = "SP"

    /* 单位Dp*/
    const val UNIT_DP = "dp"

    /**  短时间录音 */
    const val RECORD_SHORT_TIME = 1000
    /**  长时间录音 */
    @JvmField
    var RECORD_LONG_TIME = 60000

    /**
     * The root is read once at initialization; a root of /storage/emulated/0 would give
     * /storage/emulated/0/jxc/.
     */
    @JvmField
    val BASE_DIRECTORY = Environment.getExternalStorageDirectory().path + File.separator + "jxc" + File.separator
    /**
     * Each cache path nests one folder under BASE_DIRECTORY and keeps the trailing separator; this
     * only names the path and creates no directory.
     */
    @JvmField
    val WEBVIEW_CACHE = "$BASE_DIRECTORY" + "web_cache" + File.separator
    @JvmField
    val RECORD_CACHE = "$BASE_DIRECTORY" + "record_cache" + File.separator
    /**
     * 移动端scratchfile文件夹下面的图片
     */
    @JvmField
    val PHOTO_CACHE = "$BASE_DIRECTORY" + "scratchfile" + File.separator
    @JvmField
    val MZIPPICFILE = "$BASE_DIRECTORY" + "zip-p" + File.separator

    @JvmField
    var EXTRA_PREVIEW_DATA = "EXTRA_PREVIEW_DATA"
    const val EXTRA_MAPLOCATE_DATA = "EXTRA_MAPLOCATE_DATA"
    const val CONFIG_URL = "CONFIG_URL"
    /**
     * The request codes in this object (32, 9172, 9199, 9041, 110, 9194, 9196, 1026) are all
     * distinct, so results returned to one screen can be told apart.
     */
    @JvmField
    var REQUEST_TAKE_CAMERA_PHOTO = 32
    /**  用户类型 */
    @JvmField
    var EXTRA_USER_TYPE = "EXTRA_USER_TYPE"
    /**  登陆成功 */
    @JvmField
    var EXTRA_USER_TYPE_LOGIN = "EXTRA_USER_TYPE_LOGIN"
    /**  游客登陆 */
    @JvmField
    var EXTRA_USER_TYPE_EXPERIENCE = "EXTRA_USER_TYPE_EXPERIENCE"
    /**  游客登陆URL */
    @JvmField
    var EXTRA_USER_TYPE_EXPERIENCE_URL = "EXTRA_USER_TYPE_EXPERIENCE_URL"
    @JvmField
    var EXTRA_USER_PHONE = "EXTRA_USER_PHONE"
    @JvmField
    var EXTRA_GES_PASSWORD_ON_OFF = "EXTRA_GES_PASSWORD_ON_OFF"
    @JvmField
    var FROM_MESSAGE_AC_BACK = 9172
    @JvmField
    var FROM_INPUT_GESTURE_PWD_AC_BACK = 9199
    // ==========================分割====================================================
    @JvmField
    var KEY_USER_ACCOUNT_TYPE = "KEY_USER_ACCOUNT_TYPE"
    /**
     * If these strings are used as persisted keys, renaming one leaves data saved under the old
     * name unread.
     */
    @JvmField
    var KEY_PUSH_SWITCH = "KEY_PUSH_SWITCH"
    @JvmField
    var KEY_HAND_PWD = "KEY_HAND_PWD"
    @JvmField
    var KEY_LOGIN_USER_PHONE = "KEY_LOGIN_USER_PHONE"
    @JvmField
    var KEY_LOGIN_USER_TOKEN = "KEY_LOGIN_USER_TOKEN"
    @JvmField
    var KEY_LOGIN_USER_UID = "KEY_LOGIN_USER_UID"
    @JvmField
    var KEY_LOGIN_GT_ID = "KEY_LOGIN_GT_ID"
    @JvmField
    var KEY_GESTURE_PWD = "KEY_GESTURE_PWD"
    const val KEY_GESTURE_PWD_OTHER = "KEY_GESTURE_PWD_OTHER"
    /**  最后一次链接上的蓝牙设备 */
    @JvmField
    var KEY_LAST_BLUETOOTH_ADDRESS = "KEY_LAST_BLUETOOTH_ADDRESS"
    // ==========================分割====================================================
    /**  存贮扫描的二维码参数 */
    @JvmField
    var SCAN_RESULT_NAME = "SCAN_RESULT_NAME"
    /**  扫描二维码的requestCode */
    @JvmField
    var SCAN_REQUEST_CODE = 9041
    @JvmField
    var GT_PUSH_MESSAGE = "GT_PUSH_MESSAGE"

    @JvmField
    var REQUEST_PERMISSIONS_CODE = 110
    // ==========================分割====================================================
    /**  选择文件的requestCode */
    const val REQUEST_SELECT_FILE = 9194
    @JvmField
    var FILE_CHOOSER_RESULT_CODE = 9196
    @JvmField
    var ENABLE_BLUE_TOOTH = 1026
    /**  存贮textSize文件名称 标示 */
    @JvmField
    var WEB_VIEW_TEXT_SIZE = "WEB_VIEW_TEXT_SIZE"
    /**  MessageActivity 跳转页面 事件通知 */
    @JvmField
    var EVENT_BUS_TYPE_HAVE_MSG = "EVENT_BUS_TYPE_HAVE_MSG"
    /**  蓝牙选择EventBus */
    @JvmField
    var EB_BLUETOOTH_SELECT_NAME = "EB_BLUETOOTH_SELECT_NAME"
    /**  是否同意隐私协议 */
    @JvmField
    var KEY_IS_CONSENT_AGREEMENT = "key_is_consent_agreement"
}
