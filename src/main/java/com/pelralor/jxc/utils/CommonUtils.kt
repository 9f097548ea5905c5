package com.pelralor.jxc.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64

import com.pelralor.jxc.printerUtil.WorkService

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/** The page's print jobs, turned into ESC/POS bytes for the printer's work thread. */
object CommonUtils {
    /** A picture sent as base64 (a data: prefix allowed), or null when it is none. */
    fun stringToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** The text in GBK, fontSize 1 to 8 times the normal height and width. */
    fun printText(text: String, fontSize: Int) {
        val size = (fontSize.coerceIn(1, 8) - 1)
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x40))
        out.write(byteArrayOf(0x1D, 0x21, (size shl 4 or size).toByte()))
        out.write(text.toByteArray(Charset.forName("GBK")))
        out.write(byteArrayOf(0x0A, 0x1D, 0x21, 0x00))
        WorkService.workThread?.write(out.toByteArray(), WorkService.WHAT_PRINT_TEXT)
    }

    /** The picture scaled to width dots and printed as a black and white raster (GS v 0). */
    fun printItPic(bitmap: Bitmap, width: Int) {
        val w = ((if (width > 0) width else bitmap.width) + 7) / 8 * 8
        val h = maxOf(1, bitmap.height * w / bitmap.width)
        val scaled = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00))
        out.write(byteArrayOf((w / 8 % 256).toByte(), (w / 8 / 256).toByte(), (h % 256).toByte(), (h / 256).toByte()))
        for (y in 0 until h) {
            for (x in 0 until w step 8) {
                var b = 0
                for (bit in 0..7) {
                    val pixel = scaled.getPixel(x + bit, y)
                    val dark = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3 < 128 && Color.alpha(pixel) > 127
                    if (dark) b = b or (0x80 shr bit)
                }
                out.write(b)
            }
        }
        out.write(0x0A)
        WorkService.workThread?.write(out.toByteArray(), WorkService.WHAT_PRINT_PICTURE)
    }
}
