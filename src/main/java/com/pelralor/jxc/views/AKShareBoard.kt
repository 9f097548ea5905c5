/*
 * Builds the popup from share_board_layout and wires each platform row to share, and the cancel
 * row to dismiss. share closes the board first, then sends the page's data as a web link through
 * Umeng's ShareAction, with ShareResultListener taking the outcome.
 */
package com.pelralor.jxc.views

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import com.pelralor.jxc.ShareResultListener
import com.pelralor.jxc.R
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.base.isEEmpty
import com.pelralor.jxc.entity.ShareData
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * The page's share board: a popup of the platforms; a choice shares the page's url, title, content
 * and image.
 */
class AKShareBoard(private val activity: Activity, private val shareData: ShareData) : PopupWindow(activity) {
    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.share_board_layout, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focus and outside touch, together with the background drawable set below, let a tap
        // outside or the back key close the popup.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Each row id maps to one platform, so a new platform needs both a row in the layout and
        // an entry here.
        mapOf(
            R.id.llBoardWx to SHARE_MEDIA.WEIXIN,
            R.id.llBoardPyq to SHARE_MEDIA.WEIXIN_CIRCLE,
            R.id.llBoardQq to SHARE_MEDIA.QQ,
            R.id.llBoardQzone to SHARE_MEDIA.QZONE
        ).forEach { (id, platform) ->
            contentView.findViewById<ViewGroup>(id).clickWithTrigger { share(platform) }
        }
        contentView.findViewById<android.view.View>(R.id.tvBoardCancel).clickWithTrigger { dismiss() }
    }

    private fun share(platform: SHARE_MEDIA) {
        dismiss()
        val web = UMWeb(shareData.url)
        web.title = shareData.title
        web.description = shareData.content
        // Without an image, the app icon becomes the thumbnail.
        web.setThumb(if (isEEmpty(shareData.image)) UMImage(activity, R.mipmap.icon) else UMImage(activity, shareData.image))
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(ShareResultListener()).share()
    }
}
