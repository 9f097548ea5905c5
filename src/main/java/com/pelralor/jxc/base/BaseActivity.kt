package com.pelralor.jxc.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle

import com.pelralor.jxc.AKApplication

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every screen: the application, a progress dialog and the requests still running, which
 * are disposed when the screen is destroyed.
 */
open class BaseActivity : Activity() {
    var mAKApplication: AKApplication? = null
    private var mProgress: ProgressDialog? = null
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAKApplication = application as AKApplication
    }

    fun showProgress() {
        // The dialog is built once and reused. Back and outside taps cannot close it.
        if (mProgress == null) {
            mProgress = ProgressDialog(this)
            mProgress!!.setMessage("加载中...")
            mProgress!!.setCancelable(false)
        }
        // Skipped once the activity is finishing, since its window is going away.
        if (!isFinishing) mProgress!!.show()
    }

    fun dismissProgress() {
        mProgress?.dismiss()
    }

    fun progressIsShowing(): Boolean = mProgress?.isShowing == true

    fun addDisposableList(d: Disposable) {
        mDisposables.add(d)
    }

    fun cancelDisposableList() {
        // clear disposes running requests but leaves the container usable for new ones.
        mDisposables.clear()
    }

    override fun onDestroy() {
        dismissProgress()
        // dispose, unlike clear, also disposes anything added afterwards.
        mDisposables.dispose()
        super.onDestroy()
    }
}
