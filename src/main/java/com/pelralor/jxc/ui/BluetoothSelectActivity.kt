/*
 * Lets the user pick a nearby Bluetooth device and connects to it through WorkService's worker
 * thread. onCreate wires the title buttons, registers mBluetoothHandler with WorkService, builds
 * two adapters over HashSets (bonded and not bonded), and then either asks the user to turn
 * Bluetooth on or starts discovery and registers a receiver that fills the sets. Tapping an item
 * stores the device in mAKApplication.mSelectDevice and its position in mSelectPosition, calls
 * connectBt and locks clicks on that list. BluetoothHandler later calls onConnectionSuccess or
 * onConnectionFailure, which update the lists and unlock clicks. Every path that drops the
 * connection resets the selection and the position together.
 */
package com.pelralor.jxc.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.pelralor.jxc.AKApplication
import com.pelralor.jxc.R
import com.pelralor.jxc.adapter.BluetoothSelectAdapter
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.base.isSame
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.printerUtil.BluetoothHandler
import com.pelralor.jxc.printerUtil.WorkService
import com.pelralor.jxc.utils.CountDownTimerWeak
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_bluetooth_select.*

/**
 *@description 蓝牙设备选择
 */
class BluetoothSelectActivity : BaseActivity(), BluetoothSelectAdapter.OnItemClickListener,
    BluetoothHandler.OnConnectionSuccessListener, BluetoothHandler.OnConnectionFailureListener {
    // Holds the service intent, set only when initWorkService has to start WorkService.
    private var mIntent: Intent? = null
    // Filter for the discovery and ACL broadcasts; it is built in showDevicesList and set to null
    // in onDestroy.
    private var mBtIntent: IntentFilter? = null
    var mPairDevicesAdapter: BluetoothSelectAdapter? = null
    var mUnPairDevicesAdapter: BluetoothSelectAdapter? = null
    // HashSets, so a device reported several times during one scan appears only once; initList
    // passes them to the adapters.
    var mPairDevices: HashSet<BluetoothDevice>? = null
    var mUnPairDevices: HashSet<BluetoothDevice>? = null
    // -1 means no selection; onItemClick sets it to the tapped row.
    private var mSelectPosition: Int? = -1
    private var mBluetoothAdapter: BluetoothAdapter? = null
    // Stays null until showDevicesList registers it, and onDestroy uses that null to decide
    // whether to unregister.
    private var mSearchDevices: BroadcastReceiver? = null
    // Its listeners are set in onCreate, it is added to WorkService in initWorkService and removed
    // in onDestroy.
    private val mBluetoothHandler = BluetoothHandler()


    // Called through mBluetoothHandler after connectBt succeeds; it moves the connected device out
    // of the unpaired set and makes sure the paired list holds and marks it.
    override fun onConnectionSuccess() {
        ToastUtils.showToast("连接成功")
        //连接成功的设备若在未配对列表中，则从未配对列表中删除
        if (mUnPairDevices?.contains(mAKApplication?.mSelectDevice)!!) {
            mAKApplication?.mSelectDevice?.let { mUnPairDevices?.remove(it) }
            mUnPairDevicesAdapter?.notifyDataSetChanged()
        }
        // A device already in the paired set is marked at its saved position; a newly added one is
        // passed -1 instead of the saved position.
        if (mPairDevices?.contains(mAKApplication?.mSelectDevice)!!) {
            mPairDevicesAdapter?.setNotifyData(mAKApplication?.mSelectDevice!!, mSelectPosition!!)
        } else {
            mPairDevices?.add(mAKApplication?.mSelectDevice!!)
            mPairDevicesAdapter?.setNotifyData(mAKApplication?.mSelectDevice!!, -1)
        }
        // Clicks stay locked after a success until the 3-second countdown in itemClickControl
        // unlocks both lists.
        itemClickControl()
    }

    override fun onConnectionFailure() {
        ToastUtils.showToast("连接失败")
        // Clearing the selection and the position together keeps both in step; the click handler
        // compares against the selection when it decides whether to reconnect.
        mAKApplication?.mSelectDevice = null
        mSelectPosition = -1
        mPairDevicesAdapter?.setNotifyData(null, -1)
        mUnPairDevicesAdapter?.notifyDataSetChanged()
        // onItemClick locked one of the two lists, so both are unlocked here.
        mPairDevicesAdapter?.setMItemClickControl(true)
        mUnPairDevicesAdapter?.setMItemClickControl(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_select)
        //标题初始化
        imgTitleLeftIcon.setImageDrawable(resources.getDrawable(R.drawable.actionbar_home))
        tvTitleLeftText.text = getString(R.string.title_bar_back)
        tvTitleCenterText.text = getString(R.string.bluetooth_select)
        imgTitleRightIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_refresh))
        imgTitleRightIcon.setPadding(15, 15, 15, 15)

        // The loading GIF is loaded now but stays hidden until showDevicesList starts a scan.
        Glide.with(this).asGif().load(R.drawable.loading).into(imgLoading)
        imgLoading.visibility = View.GONE
        //1.初始化监听
        imgTitleLeftIcon.clickWithTrigger {
            initListener(R.id.imgTitleLeftIcon)
        }
        tvTitleLeftText.clickWithTrigger {
            initListener(R.id.tvTitleLeftText)
        }
        imgTitleRightIcon.clickWithTrigger {
            initListener(R.id.imgTitleRightIcon)
        }
        //2.初始化Application
        mAKApplication = application as AKApplication
        // The listeners are set before initWorkService adds the handler to WorkService, so the
        // connection callbacks have a target. mAKApplication is also assigned before initList
        // reads mSelectDevice.
        mBluetoothHandler.setSuccessListener = this@BluetoothSelectActivity
        mBluetoothHandler.setFailureListener = this@BluetoothSelectActivity
        //3.初始化work
        initWorkService()
        //4.初始化列表
        initList()
        //5.扫描设备
        foundDevices()
    }

    //初始化工作服务
    private fun initWorkService() {
        // The service is started only when no worker thread exists yet, so reopening this screen
        // reuses a running connection.
        if (WorkService.workThread == null) {
            mIntent = Intent(this, WorkService::class.java)
            startService(mIntent)
        }
        // The handler is added only when WorkService.getHandler returns false for it.
        if (!WorkService.getHandler(mBluetoothHandler)) {
            WorkService.addHandler(mBluetoothHandler)
        }
    }

    //初始化设备列表
    private fun initList() {
        //1.已配对设备列表
        mPairDevices = HashSet<BluetoothDevice>()
        mPairDevicesAdapter = BluetoothSelectAdapter(this, mPairDevices!!, true)
        rvPair.adapter = mPairDevicesAdapter
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPair.layoutManager = manager
        mPairDevicesAdapter?.setSetOnItemClickListener(this)
        //已连接时标记当前选中的设备
        if (WorkService.workThread != null) {
            // A selected device is marked only while the worker thread exists and reports a
            // connection.
            if (WorkService.workThread.isConnected) {
                mPairDevicesAdapter?.setPairDeviceName(mAKApplication?.mSelectDevice)
            }
        }
        //2.未配对设备列表
        mUnPairDevices = HashSet<BluetoothDevice>()
        mUnPairDevicesAdapter = BluetoothSelectAdapter(this, mUnPairDevices!!, false)
        rvUnPair.adapter = mUnPairDevicesAdapter
        val unPairManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvUnPair.layoutManager = unPairManager
        mUnPairDevicesAdapter?.setSetOnItemClickListener(this)
    }

    //检测设备
    private fun foundDevices() {
        //1.初始化蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        //2.判断设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            // No receiver is registered on this path, so onDestroy skips the unregister.
            ToastUtils.showToast("设备不支持蓝牙")
        } else {
            //3.判断是否打开蓝牙设备
            if (!mBluetoothAdapter!!.isEnabled) {
                // The action is replaced right away, so the request sent is ACTION_REQUEST_ENABLE;
                // the answer arrives in onActivityResult under Constant.ENABLE_BLUE_TOOTH.
                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                intent.action = BluetoothAdapter.ACTION_REQUEST_ENABLE
                startActivityForResult(intent, Constant.ENABLE_BLUE_TOOTH)
            } else {
                // Here discovery starts before the receiver is registered; onActivityResult calls
                // the two in the opposite order.
                mBluetoothAdapter!!.startDiscovery()
                showDevicesList()
            }
        }
    }

    //检测蓝牙，回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user declines, or the request code differs, no scan starts and no receiver is
        // registered.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.ENABLE_BLUE_TOOTH) {
            showDevicesList()
            mBluetoothAdapter?.startDiscovery()
        }
    }

    //接收附近蓝牙设备
    private fun showDevicesList() {
        // The spinner stays visible until ACTION_DISCOVERY_FINISHED hides it.
        imgLoading.visibility = View.VISIBLE
        //1.查找设备
        mSearchDevices = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                val action = intent?.action
                if (isSame(BluetoothDevice.ACTION_FOUND, action)) {
                    LogUtils.e("BluetoothDevice.ACTION_FOUND")
                    val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Devices that report a null or empty name are dropped and never listed.
                    if (device!!.name.isNullOrEmpty()) {
                        //do nothing
                    } else {
                        LogUtils.e(
                            "name = ${device.name}\n" +
                                    "address = ${device.address}\n" +
                                    "status = ${device.bondState}\n" +
                                    "type = ${device.type}"
                        )
                        // Only bonded devices go to the paired list; every other state, including
                        // bonding in progress, goes to the unpaired list.
                        if (device.bondState != BluetoothDevice.BOND_BONDED) {
                            mUnPairDevices?.add(device)
                        } else {
                            mPairDevices?.add(device)
                        }
                        // Each found device posts its own refresh 1000 ms later, so five devices
                        // found within one second cause five refreshes.
                        refreshList(1000)
                    }

                } else if (isSame(BluetoothDevice.ACTION_ACL_CONNECTED, action)) {
                    LogUtils.e("BluetoothDevice.ACTION_ACL_CONNECTED")
                } else if (isSame(BluetoothDevice.ACTION_ACL_DISCONNECTED, action)) {
                    LogUtils.e("BluetoothDevice.ACTION_ACL_DISCONNECTED")
                    // An ACL disconnect for any device clears the selection and the paired list's
                    // mark; the device in the broadcast is not compared.
                    mAKApplication?.mSelectDevice = null
                    mSelectPosition = -1
                    mPairDevicesAdapter?.setNotifyData(null, -1)
                } else if (isSame(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, action)) {
                    LogUtils.e("BluetoothAdapter.ACTION_DISCOVERY_FINISHED")
                    imgLoading.visibility = View.GONE
                } else if (isSame(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED, action)) {
                    LogUtils.e("BluetoothAdapter.ACTION_ACL_DISCONNECT_REQUESTED")
                }
            }
        }
        //注册广播
        mBtIntent = IntentFilter()
        // Only these five actions reach onReceive; the branch for each is chosen by isSame on the
        // action string.
        mBtIntent?.addAction(BluetoothDevice.ACTION_FOUND)// 用BroadcastReceiver来取得搜索结果
        mBtIntent?.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)// 连接成功
        mBtIntent?.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)// 请求断开
        mBtIntent?.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)// 断开
        mBtIntent?.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)// 搜索结束
        //注册广播
        registerReceiver(mSearchDevices, mBtIntent)
    }

    //延迟刷新两个列表
    private fun refreshList(delayTime: Long) {
        // The Handler uses the current thread's looper, so a delay of 0 still runs the refresh
        // after the current message finishes.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                mPairDevicesAdapter?.notifyDataSetChanged()
                mUnPairDevicesAdapter?.notifyDataSetChanged()
            }
        }, delayTime)
    }

    //子项点击
    override fun onItemClick(status: Boolean, position: Int, device: BluetoothDevice) {
        ToastUtils.showToast("正在连接,请稍后...")
        //1. 判断是否是连接的Item
        if (!isSame(device.address, mAKApplication?.mSelectDevice?.address)) {
            //2. 关闭连接状态
            if (WorkService.workThread.isConnected) {
                WorkService.workThread.disconnectBt()
                mPairDevicesAdapter?.setNotifyData(null, -1)
            }
            mPairDevicesAdapter?.notifyDataSetChanged()
            //3. 开始连接
            mAKApplication?.mSelectDevice = device
            mSelectPosition = position
            WorkService.workThread.connectBt(device.address)
            //4. 禁止重复点击
            if (status) {
                mPairDevicesAdapter?.setMItemClickControl(false)
            } else {
                mUnPairDevicesAdapter?.setMItemClickControl(false)
            }
        }
    }

    // Handles clicks on the title bar: both left views close the screen, and the right icon clears
    // both lists and scans again.
    private fun initListener(id: Int) {
        when (id) {
            R.id.imgTitleLeftIcon -> finish()
            R.id.tvTitleLeftText -> finish()
            R.id.imgTitleRightIcon -> {
                /*
                1.1 选择器重置为null
                1.2 position默认为-1
                1.3 连接工具断开现有连接
                1.4 主动通知两个adapter刷新
                * */
                mPairDevices?.clear()
                mUnPairDevices?.clear()
                // When connected, the connection is dropped and the selection reset, and the
                // adapter calls redraw the emptied lists; otherwise refreshList(0) redraws them. A
                // new scan starts in both cases.
                if (WorkService.workThread.isConnected) {
                    WorkService.workThread.disconnectBt()
                    mAKApplication?.mSelectDevice = null
                    mSelectPosition = -1
                    mPairDevicesAdapter?.setNotifyData(null, -1)
                    mUnPairDevicesAdapter?.notifyDataSetChanged()
                } else {
                    refreshList(0)
                }
                //2. 进行重新搜索
                mBluetoothAdapter?.startDiscovery()
            }
        }
    }

    // Counts down 3000 ms in 1000 ms steps, with tvPair passed to the timer. Each tick shows whole
    // seconds left, so 2999 ms shows 2. When it finishes, clicks on both lists are unlocked.
    private fun itemClickControl() {
        val countDownTimerWeak = CountDownTimerWeak(
            3000, 1000, tvPair,
            object : CountDownTimerWeak.OnCountDownTimerWeakCallBack {
                override fun onTickWeak(millisUntilFinished: Long) {
                    ToastUtils.showToast("正在初始化[${millisUntilFinished / 1000}],请稍后...")
                }

                override fun onFinish() {
                    ToastUtils.showToast("初始化完成")
                    mPairDevicesAdapter?.setMItemClickControl(true)
                    mUnPairDevicesAdapter?.setMItemClickControl(true)
                }
            })
        countDownTimerWeak.start()
    }

    // Unregisters the receiver only if it was registered, cancels any scan and removes
    // mBluetoothHandler from WorkService so connection callbacks no longer reach this activity.
    override fun onDestroy() {
        super.onDestroy()
        //蓝牙不可用或未开启时广播未注册
        if (mSearchDevices != null) {
            this.unregisterReceiver(mSearchDevices)
        }
        mBtIntent = null
        mSearchDevices = null
        mBluetoothAdapter?.cancelDiscovery()
        WorkService.delHandler(mBluetoothHandler)
    }
}
