package com.pelralor.jxc.base

import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.utils.SPUtils

/**
 * The saved account, environment, hand password and push settings, kept through SPUtils under the
 * Constant keys.
 */
object AppConfig {
    fun loadHandPwd(): String = SPUtils.loadString(Constant.KEY_HAND_PWD)

    fun saveHandPwd(pwd: String) {
        SPUtils.saveString(Constant.KEY_HAND_PWD, pwd)
    }

    fun loadUserAccountType(): String = SPUtils.loadString(Constant.KEY_USER_ACCOUNT_TYPE)

    fun saveUserAccountType(type: String) {
        SPUtils.saveString(Constant.KEY_USER_ACCOUNT_TYPE, type)
    }

    /**
     * All three values are written together, so the saved login stays consistent.
     */
    fun saveUserAccountInfo(phone: String, token: String, uid: String) {
        SPUtils.saveString(Constant.KEY_LOGIN_USER_PHONE, phone)
        SPUtils.saveString(Constant.KEY_LOGIN_USER_TOKEN, token)
        SPUtils.saveString(Constant.KEY_LOGIN_USER_UID, uid)
    }

    /**
     * The phone number and account type survive this. The token, uid and push client id do not.
     */
    fun removeUserAccountInfo() {
        SPUtils.remove(Constant.KEY_LOGIN_USER_TOKEN)
        SPUtils.remove(Constant.KEY_LOGIN_USER_UID)
        SPUtils.remove(Constant.KEY_LOGIN_GT_ID)
    }

    fun saveGtPushCid(cid: String) {
        SPUtils.saveString(Constant.KEY_LOGIN_GT_ID, cid)
    }

    /**
     * default is returned when the switch has never been saved.
     */
    fun loadPushSwitch(default: Boolean): Boolean = SPUtils.loadBool(Constant.KEY_PUSH_SWITCH, default)

    fun savePushSwitch(isOn: Boolean) {
        SPUtils.saveBool(Constant.KEY_PUSH_SWITCH, isOn)
    }
}
