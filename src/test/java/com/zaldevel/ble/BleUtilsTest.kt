package com.zaldevel.ble

import android.graphics.Bitmap
import android.graphics.Color
import com.zaldevel.ble.utils.UuidUtils
import com.zaldevel.ble.utils.lzo.BmpCompressionUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BleUtilsTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** 7 red pixels, then 1 blue: one run of 7 and one of 1. */
    private fun bitmap(width: Int = 8) = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until width) setPixel(x, 0, if (x == width - 1) Color.BLUE else Color.RED)
    }

    @Test
    fun uuidLogNames() {
        assertEquals("PROTOBUF_01", UuidUtils.getUUIDLogName(UuidUtils.CHAR_PROTOBUF_UUID_01))
        assertEquals("PROTOBUF_05", UuidUtils.getUUIDLogName(UuidUtils.CHAR_PROTOBUF_UUID_05))
        assertEquals("AA01_WRITE", UuidUtils.getUUIDLogName(UuidUtils.UUID_AA01_WRITE))
        assertEquals("GPA_DEVICE_NAME", UuidUtils.getUUIDLogName(UuidUtils.UUID_GPA_DEVICE_NAME))
        val other = UUID.randomUUID()
        assertEquals(other.toString(), UuidUtils.getUUIDLogName(other))
        assertEquals("", UuidUtils.getUUIDLogName(null))
    }

    @Test
    fun runLengthEncodings() {
        // channels under 8 are raised to 8: red 41F8 and blue 5F08 in row order, padded with 0xFF
        assertArrayEquals(bytes(0x41, 0xF8, 7, 0x5F, 0x08, 1, 0xFF, 0xFF), BmpCompressionUtils.getImgData(bitmap()))
        assertArrayEquals(bytes(0x00, 0xF8, 7, 0x1F, 0x00, 1, 0xFF, 0xFF), BmpCompressionUtils.get16ImgData(bitmap()))
        // 2 runs of 1 pixel are longer than the raw RGB565
        assertArrayEquals(bytes(0xF8, 0x00, 0x00, 0x1F), BmpCompressionUtils.get16ImgData(bitmap(2)))
        // one pixel a row: a run of 1 is longer than the raw pixel
        assertArrayEquals(bytes(0x08, 0x5F, 0xFF, 0xFF), BmpCompressionUtils.getImgData(bitmap(1)))
        assertArrayEquals(bytes(0x00, 0x1F), BmpCompressionUtils.get16ImgData(bitmap(1)))
        assertArrayEquals(bytes(8, 8, 0xFF), BmpCompressionUtils.get24ImgData(bitmap(1)))
        // the count of runs, then each RGB888 run
        assertArrayEquals(
            bytes(0, 0, 0, 2, 0xFF, 8, 8, 7, 8, 8, 0xFF, 1), BmpCompressionUtils.get24ImgData(bitmap())
        )
        assertArrayEquals(bytes(0xFF, 0x00, 0x1F, 0xFF), BmpCompressionUtils.get16ImgDataByARGB565(bitmap(1).apply {
            setPixel(0, 0, Color.BLUE)
        }))
    }

    @Test
    fun rawConversions() {
        assertArrayEquals(
            bytes(0xF8, 0x00, 0x07, 0xF0), BmpCompressionUtils.argb888ToRgb565(bytes(0xFF, 0, 0, 0xFF, 0, 0xFF, 0x80, 0))
        )
        assertArrayEquals(bytes(1, 2, 3, 5, 6, 7), BmpCompressionUtils.argb888ToRgb(bytes(1, 2, 3, 4, 5, 6, 7, 8)))
        assertEquals("0A,FF,", BmpCompressionUtils.printHexString(bytes(0x0A, 0xFF)))
    }
}
