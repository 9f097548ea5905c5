package com.pelralor.jxc.getui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage
import com.pelralor.jxc.AKApplication.Companion.gson
import com.pelralor.jxc.MainActivity
import com.pelralor.jxc.R
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.GTPushMessage
import com.pelralor.jxc.events.UserPushEvent
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.SPUtils

import org.greenrobot.eventbus.EventBus

/**
 * The app's push receiver: keeps the client id where phoneInfo reads it, and shows each message as
 * a notification that opens MainActivity at the message's url.
 */
class GTPushIntentService : GTIntentService() {
    override fun onReceiveClientId(context: Context, clientid: String) {
        LogUtils.e("onReceiveClientId -> clientid = $clientid")
        // Saved under the literal key "clientid", not a Constant key. A new id overwrites the old
        // one.
        SPUtils.saveString("clientid", clientid)
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        val payload = String(msg.payload)
        LogUtils.e("onReceiveMessageData -> $payload")
        val message = gson.fromJson(payload, GTPushMessage::class.java)
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
        intent.putExtra(Constant.GT_PUSH_MESSAGE, message)
        // CLEAR_TOP removes any activities above an existing MainActivity in its task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The request code comes from notification_id. A later message with the same id replaces
        // this intent's extras through UPDATE_CURRENT and replaces the notification at the notify
        // call below.
        val pending = PendingIntent.getActivity(
            context, message.notification_id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels are required from Android O on. Creating the same channel id again does not add
        // a second one.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT))
            android.app.Notification.Builder(context, "push")
        } else {
            @Suppress("DEPRECATION")
            android.app.Notification.Builder(context)
        }
        builder.setSmallIcon(R.mipmap.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message.url)
            .setAutoCancel(true)
            .setContentIntent(pending)
        manager.notify(message.notification_id.hashCode(), builder.build())
        // Posted after the notification, whether or not any screen is listening.
        EventBus.getDefault().post(UserPushEvent(payload, Constant.EVENT_BUS_TYPE_HAVE_MSG))
    }
}
