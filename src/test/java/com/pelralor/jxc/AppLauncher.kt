/*
 * Drives the app from SplashActivity for about 15 seconds of real time, with no assertions. It
 * taps confirm on the newest dialog if one is showing after setup. It then loops: advance the main
 * looper by 50 ms, build whatever activity the current one started from that intent, and sleep 50
 * ms. The lifecycle callback prints each activity as it resumes.
 */
package com.pelralor.jxc

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.Button

import com.pelralor.jxc.ui.SplashActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part of a start (README): the stub server, the launcher activity, and every screen
 * the app starts after it, each printed as it comes up. The person's part is agreeing to the
 * first-run agreement.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        TestSupport.setUp()
        // Registered before the splash is built so its own resume is printed too.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = println("screen: ${activity.javaClass.simpleName}")
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        var current: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Checked only once, right after setup; a dialog shown later is not answered.
        ShadowDialog.getLatestDialog()?.let {
            println("dialog: agreement")
            it.findViewById<Button>(R.id.btn_confirm).performClick()
        }
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            // nextStartedActivity removes the intent it returns, so each start is followed once,
            // and building from that intent passes its extras on.
            val next = shadowOf(current).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                // Only the newest activity is watched after this, so later starts made by earlier
                // screens are not followed.
                current = Robolectric.buildActivity(type, next).setup().get()
            }
            Thread.sleep(50)
        }
    }
}
