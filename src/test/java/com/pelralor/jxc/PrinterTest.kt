/*
 * Drives Bluetooth printing end to end under Robolectric. PageSide calls the app's registered
 * bridge handlers, and the test reads back the answers, the device lists of
 * BluetoothSelectActivity and the bytes the shadow socket receives. setUp has to run in order:
 * TestSupport.setUp, SDK init, then an enabled shadow adapter with one bonded printer, then
 * MainActivity with the login extra, then a created WorkService, and PageSide last, since it looks
 * up the web view in the built activity. The print helper turns one page call into the parsed JSON
 * answer for its callback id.
 */
package com.pelralor.jxc

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.util.Base64

import androidx.recyclerview.widget.RecyclerView

import com.pelralor.jxc.adapter.SearchDevicesAdapter
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.printerUtil.WorkService
import com.pelralor.jxc.ui.BluetoothSelectActivity
import com.pelralor.jxc.utils.SPUtils

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast

import java.io.PipedInputStream

@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    /**
     * A getter, so it is looked up again on every use and always refers to the application
     * Robolectric built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AKApplication
    private lateinit var main: MainActivity
    private lateinit var page: PageSide
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    /**
     * JUnit builds a new instance for each test, so each test gets its own fake device. It is
     * named and bonded, and it is the only device in the bonded set.
     */
    private val printer: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also {
        shadowOf(it).setName("BT-Printer")
        shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED)
    }

    @Before
    fun setUp() {
        TestSupport.setUp()
        app.initSDK()
        // Adapter state is set before MainActivity is built, so anything that reads the adapter
        // later already sees it enabled, with the printer bonded.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val intent = Intent(app, MainActivity::class.java).putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The service is only created, never sent a start command. The tests later read its static
        // WorkService.workThread.
        Robolectric.buildService(WorkService::class.java).create()
        // Built last because PageSide looks up the web view in the fully set up activity.
        page = PageSide(main)
    }

    /** What the printer received so far. */
    private fun printerSink(): PipedInputStream {
        // Reflection reads the private socket of the current work thread. Call this only after a
        // connection exists: a null field would fail the cast to the non-null BluetoothSocket.
        val socket = WorkService.WorkThread::class.java.getDeclaredField("socket").apply { isAccessible = true }
            .get(WorkService.workThread) as BluetoothSocket
        // The shadow socket pipes everything written to its output stream into this stream, so
        // available() counts the bytes the test has not read yet.
        return shadowOf(socket).outputStreamSink
    }

    /**
     * Simulates a scan result by broadcasting ACTION_FOUND with the device in EXTRA_DEVICE.
     */
    private fun found(device: BluetoothDevice) = app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

    /**
     * Sends a print call with the given JSON and waits for a response whose id matches callbackId.
     * The answer is a JSON string whose code and message fields report the outcome, for example
     * code "0" on success.
     */
    private fun print(data: String, callbackId: String): JSONObject {
        page.call(main.getString(R.string.register_bluetooth_print), data, callbackId)
        return JSONObject(page.answer(callbackId) as String)
    }

    @Test
    fun chooseAPrinterThenPrintTextAndPicture() {
        // The select handler starts BluetoothSelectActivity without blocking, so the test waits
        // for the started intent before following it.
        page.call(main.getString(R.string.register_bluetooth_select), "{}", "sel")
        TestSupport.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val select = TestSupport.follow(main, BluetoothSelectActivity::class.java).get()
        // Three finds: the bonded printer, an unnamed device and a named one. The counts below
        // expect one row in each list, and the tap at the end shows that the unpaired row holds
        // the named device.
        found(printer)
        found(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"))
        found(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:CC").also { shadowOf(it).setName("Nearby") })
        // Gives the select screen 1500 ms of scheduled work before its rows are counted.
        TestSupport.later(1500)
        val paired = select.findViewById<RecyclerView>(R.id.rvPair)
        val unpaired = select.findViewById<RecyclerView>(R.id.rvUnPair)
        assertEquals(1, paired.adapter!!.itemCount)
        assertEquals(1, unpaired.adapter!!.itemCount)

        // Tapping the bonded row answers the pending "sel" call with the device name, saves its
        // address as the last printer and leaves workThread connected; the next three lines check
        // each of these.
        paired.getChildAt(0).performClick()
        assertEquals("BT-Printer", JSONObject(page.answer("sel") as String).getString("name"))
        assertEquals(printer.address, SPUtils.loadString(Constant.KEY_LAST_BLUETOOTH_ADDRESS))
        assertTrue(WorkService.workThread!!.isConnected)

        // Asked after connecting, the name handler reports the chosen printer and an isOpen of 1.
        page.call(main.getString(R.string.register_bluetooth_name), "{}", "name")
        val name = JSONObject(page.answer("name") as String)
        assertEquals("BT-Printer", name.getString("name"))
        assertEquals(1, name.getInt("isOpen"))

        // Taken once and reused: every print writes into the same pipe, so each read drains
        // exactly what the print before it sent.
        val sink = printerSink()
        assertEquals("0", print("""{"data":"合计 12.00","type":"text","fontSize":2,"width":0}""", "p1").getString("code"))
        val sent = ByteArray(sink.available()).also { sink.read(it) }
        // The text is sent in GBK, so decoding with that charset must find the string that was
        // sent.
        assertTrue(String(sent, charset("GBK")).contains("合计 12.00"))

        // NO_WRAP keeps the base64 on one line so it can sit inside the data URL.
        val png = Base64.encodeToString(tinyPng(), Base64.NO_WRAP)
        assertEquals("0", print("""{"data":"data:image/png;base64,$png","type":"image","fontSize":0,"width":64}""", "p2").getString("code"))
        val raster = ByteArray(sink.available()).also { sink.read(it) }
        // Bytes 2 and 3 are 0x1D 0x76, the GS v pair that starts an ESC/POS raster image command,
        // so the image path sends a raster after two leading bytes.
        assertEquals(0x1D.toByte(), raster[2])
        assertEquals(0x76.toByte(), raster[3])

        // With the sink closed, the next write fails, and the print handler reports that as code
        // "1" with a failure message.
        sink.close()
        val failed = print("""{"data":"x","type":"text","fontSize":1,"width":0}""", "p3")
        assertEquals("1", failed.getString("code"))
        assertEquals("打印失败", failed.getString("message"))

        // tapping the connected printer twice connects nothing and leaves the list clickable
        TestSupport.later(4000)
        repeat(2) {
            // The toasts are cleared before each tap, so each check proves that this tap showed
            // its own toast.
            ShadowToast.reset()
            paired.getChildAt(0).performClick()
            assertEquals("正在连接,请稍后...", ShadowToast.getTextOfLatestToast())
        }
        // a found printer in the same row of the other list is connected to
        unpaired.getChildAt(0).performClick()
        // Row 0 of the unpaired list is the named device, so the selected device switches to its
        // address.
        assertEquals("66:77:88:99:AA:CC", app.mSelectDevice!!.address)
    }

    @Test
    fun searchListRowsShowAndTapADevice() {
        // The adapter is built directly, with no activity; below, a plain FrameLayout is the
        // parent and 0 is the view type.
        val rows = SearchDevicesAdapter(app, arrayListOf(printer))
        var tapped: BluetoothDevice? = null
        // setOnItemClickListener is a property here, set by assignment; the listener receives the
        // tapped row's device.
        rows.setOnItemClickListener = object : SearchDevicesAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, device: BluetoothDevice) { tapped = device }
        }
        val row = rows.onCreateViewHolder(android.widget.FrameLayout(app), 0).also { rows.onBindViewHolder(it, 0) }
        assertEquals("BT-Printer", row.name!!.text)
        row.itemView.performClick()
        assertEquals(printer, tapped)
    }

    @Test
    fun printConnectsToTheKeptPrinterOrAnswersNotFound() {
        // With no last printer saved, the print answers with code "4".
        assertEquals("4", print("""{"data":"a","type":"text","fontSize":1,"width":0}""", "none").getString("code"))

        // A saved address that matches no bonded device gets the not-found message.
        SPUtils.saveString(Constant.KEY_LAST_BLUETOOTH_ADDRESS, "AA:AA:AA:AA:AA:AA")
        assertEquals("未找到设备", print("""{"data":"a","type":"text","fontSize":1,"width":0}""", "unknown").getString("message"))

        // With the bonded printer's address saved, printing connects to it, sets mSelectDevice and
        // keeps the same saved address.
        SPUtils.saveString(Constant.KEY_LAST_BLUETOOTH_ADDRESS, printer.address)
        assertEquals("打印成功", print("""{"data":"b","type":"text","fontSize":1,"width":0}""", "kept").getString("message"))
        assertEquals("BT-Printer", app.mSelectDevice!!.name)
        assertEquals(printer.address, SPUtils.loadString(Constant.KEY_LAST_BLUETOOTH_ADDRESS))
        // After an explicit disconnect, the next print has to connect again, so this part checks
        // that a dropped link is reopened.
        WorkService.workThread!!.disconnectBt()
        ShadowBluetoothDevice.reset() // Robolectric's one shared socket is closed now; a phone opens a new one
        assertEquals("打印成功", print("""{"data":"c","type":"text","fontSize":1,"width":0}""", "again").getString("message"))
    }

    /** An 8x2 PNG of black and white pixels. */
    private fun tinyPng(): ByteArray = Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAgAAAACCAAAAABA/8IxAAAADElEQVR4nGNg+I8GAUfKB/l1drxlAAAAAElFTkSuQmCC", Base64.DEFAULT)
}
