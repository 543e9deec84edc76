/*
 * Turns Android bitmaps into packed byte arrays, as raw RGB565, A8 plus RGB565 or RGB888 pixels or
 * as per-row run-length encoded pixels, plus byte and bit helpers. The three run-length encoders
 * read pixels row by row with getPixel and build the raw buffer and each row's run entries (colour
 * bytes followed by a count of at most 255) at the same time. They then join the rows through
 * getByteListData, keep the run form only if it is strictly shorter, and pad it to a multiple of
 * four with 0xFF. printHexString turns pixel bytes into strings that the encoders compare to
 * detect colour changes. The other helpers strip or repack pixel buffers, one of them bit by bit
 * through binary strings.
 */
package com.zaldevel.ble.utils.lzo;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zaldevel.ble.utils.BleUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BmpCompressionUtils {

    /**
     * 字节数组转换为16进制表示的字符串（逗号分隔）
     *
     * @return String 16进制字符串
     */
    public static String printHexString(byte[] arg) {
        // Each byte is masked to 0..255 and written as two uppercase hex digits plus a comma,
        // trailing comma included, so {0x0A, 0xFF} gives "0A,FF," and an empty array gives "";
        // equal arrays of equal length always give equal strings.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arg.length; i++) {
            String hex = Integer.toHexString(arg[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase() + ",");
        }
        return sb.toString();
    }

    /**
     * Returns null for an empty list, the list's own single array for one element, and a new
     * concatenation in list order otherwise; a null list throws NullPointerException.
     */
    static byte[] getByteListData(List<byte[]> dataList) {
        byte[] data = null;
        if (dataList.size() > 0) {
            if (dataList.size() == 1) {
                data = dataList.get(0);
            } else {
                data = byteMergerList(dataList);
            }
        }
        return data;
    }

    /**
     * Folds the arrays left to right through byteMerger, so arrays of 2, 3 and 4 bytes first make
     * a 5-byte array and then a 9-byte one; each step copies the whole result so far into a new
     * array.
     */
    public static byte[] byteMergerList(List<byte[]> dataList) {
        byte[] returnData = null;
        if (dataList.size() == 1) {
            returnData = dataList.get(0);
        } else if (dataList.size() > 0) {
            returnData = byteMerger(dataList.get(0), dataList.get(1));
            for (int i = 2; i < dataList.size(); i++) {
                returnData = byteMerger(returnData, dataList.get(i));
            }
        } else {
            returnData = null;
        }
        return returnData;
    }

    /**
     * Neither argument may be null, because both lengths are read before copying.
     */
    static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * RGB565 encoder that raises any channel below 8 to 8 before conversion, so pure black becomes
     * 08 41 instead of 00 00. It returns the run form if that is strictly shorter than the raw
     * high-byte-first buffer of width × height × 2 bytes, otherwise the raw buffer, and pads
     * whichever it keeps with 0xFF to a multiple of four. Any exception is printed and null is
     * returned.
     */
    public static byte[] getImgData(Bitmap bmp) {
        if (null == bmp) {
            return null;
        }
        try {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            List<byte[]> dataList = new ArrayList<>();
            List<byte[]> rgbList = new ArrayList<>();
            List<byte[]> rowByteList = new ArrayList<>();
            byte[] data = new byte[width * height * 2];
            int count = 0;
            int index = 0;
            for (int j = 0; j < height; j++) {
                byte[] rowPenData = new byte[width * 2]; //每行像素数据，用于行程压缩
                int rowIndex = 0;
                for (int i = 0; i < width; i++) {
                    int color = bmp.getPixel(i, j);
                    //rgb转成rgb565
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    if (r < 8) {
                        r = 8;
                    }
                    if (g < 8) {
                        g = 8;
                    }
                    if (b < 8) {
                        b = 8;
                    }
                    byte[] rgb565Bytes = RGB24TORGB16Forward((byte) r, (byte) g, (byte) b);
                    // rgb565Bytes holds RRRRRGGG then GGGBBBBB; the raw buffer keeps that order,
                    // while the row copy stores the low byte first, so run entries carry the
                    // colour as {low, high}.
                    data[index++] = rgb565Bytes[0];
                    data[index++] = rgb565Bytes[1];
                    //行数据中高低字节交换
                    rowPenData[rowIndex++] = rgb565Bytes[1];
                    rowPenData[rowIndex++] = rgb565Bytes[0];
                }
                // dst holds the colour of the current run, starting with the row's first pixel,
                // and dstStr is its hex string used for comparisons.
                int length = 2;
                byte[] dst = new byte[length];
                System.arraycopy(rowPenData, 0, dst, 0, length);
                String dstStr = printHexString(dst);//第一个像素点

                List<byte[]> penList = new ArrayList<>();
                // num is the current run length; the scan starts at the second pixel because the
                // first already opened the run, so a one-pixel-wide row gives a single entry with
                // count 1.
                int num = 1;
                for (int i = 1; i < width; i++) {
                    byte high = rowPenData[i * 2];
                    byte low = rowPenData[i * 2 + 1];
                    byte[] pixel = new byte[2];
                    pixel[0] = high;
                    pixel[1] = low;
                    String curStr = printHexString(pixel);
                    // A colour change closes the previous run as a 3-byte entry {low, high,
                    // count}.
                    if (!dstStr.equals(curStr)) {
                        penList.add(new byte[]{dst[0], dst[1], (byte) num});   //前一个颜色不等于当前颜色，插入前一个颜色和个数
                        num = 1;
                        count++;
                    } else {
                        // The cap of 255 keeps the count in one byte (255 is stored as 0xFF); the
                        // next identical pixel opens a new run of 1, so 300 identical pixels give
                        // counts 255 and 45.
                        if (num != 255) {
                            num++;
                        } else {
                            penList.add(new byte[]{dst[0], dst[1], (byte) num}); //前一个颜色个数达到255，结束插入
                            num = 1;
                            count++;
                        }
                    }
                    dstStr = curStr;
                    dst[0] = high;
                    dst[1] = low;
                }
                penList.add(new byte[]{dst[0], dst[1], (byte) num});  //最后一个颜色及个数
                count++;
                // Runs never cross rows: each row's entries are joined on their own and the rows
                // are appended in order.
                rowByteList.add(getByteListData(penList));
                // An empty array per row, so rgbList contributes no bytes to the result here,
                // unlike the count header in get24ImgData.
                rgbList.add(new byte[]{});
            }
            byte[] listData;
            List<byte[]> byteListData = new ArrayList<>();
            byteListData.add(getByteListData(rgbList));
            listData = getByteListData(rowByteList);
            byteListData.add(listData);
            // tempData is every row's entries with no header; at 3 bytes per entry against 2 per
            // raw pixel it wins only when runs average more than 1.5 pixels, e.g. a 100-pixel
            // single-colour row is 3 bytes instead of 200.
            byte[] tempData = getByteListData(byteListData);
            if (tempData.length < data.length) {
                data = tempData;
            }
            dataList.add(data);  //这张图

            //按4字节对齐，不足补0xFF
            if (data.length % 4 != 0) {
                // Rounds up to the next multiple of four: a 10-byte result gives lastLen 12 and
                // two 0xFF bytes.
                int lastLen = data.length % 4 == 0 ? data.length : (data.length + 4 - data.length % 4);
                int individualNumLast = lastLen - data.length;
                byte[] lastByte = new byte[individualNumLast];
                for (int i = 0; i < lastByte.length; i++) {
                    lastByte[i] = (byte) 0XFF;
                }
                dataList.add(lastByte);
            }
            // With no padding added, the single-element list returns data itself.
            return getByteListData(dataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * 将argb8888转 A8 + R5G6B5 格式，每像素3字节
     **/
    public static byte[] get16ImgDataByARGB565(Bitmap bitmap) {

        if (null == bitmap) return null;

        // Three bytes per pixel and no compression: alpha, then RRRRRGGG, then GGGBBBBB. For
        // 0xFF451026, R 0x45 >> 3 = 8, G 0x10 >> 2 = 4 and B 0x26 >> 3 = 4 give 0x4084, written as
        // FF 40 84.
        byte[] data = new byte[bitmap.getHeight() * bitmap.getWidth() * 3]; //每像素: A(8位) + RGB565(16位)
        int index = 0;
        for (int j = 0; j < bitmap.getHeight(); j++) {
            for (int i = 0; i < bitmap.getWidth(); i++) {
                // 获取Color色值表示为 ARGB 格式的(0xff451026) 为int的粘包格式
                int color = bitmap.getPixel(i, j);
                // 分离各通道色值
                int A = Color.alpha(color);
                int R = Color.red(color);
                int G = Color.green(color);
                int B = Color.blue(color);
                // A取8位
                byte a = (byte) (A & 0xFF);
                // R取5位
                byte r = (byte) (R >> 3);
                // G取6位
                byte g = (byte) (G >> 2);
                // B取5位
                byte b = (byte) (B >> 3);
                //写入透明度
                data[index++] = (a);
                /** RRRRRGGG GGGBBBBB **/
                int rgb16Int = (r << 11 | g << 5 | b);
                // The shifted channels are at most 31, 63 and 31, so rgb16Int fits in 16 bits and
                // the high half needs no mask.
                int hei16 = rgb16Int >> 8;
                int low16 = rgb16Int & 0xFF;
                data[index++] = (byte) (hei16);
                data[index++] = (byte) (low16);
            }
        }
        //不压缩，按4字节对齐，不足补0xFF
        if (data.length % 4 != 0) {
            // A 3 × 3 bitmap gives 27 bytes and one 0xFF pad byte, while a 2 × 2 bitmap's 12 bytes
            // need none.
            int lastLen = data.length % 4 == 0 ? data.length : (data.length + 4 - data.length % 4);
            int individualNumLast = lastLen - data.length;
            byte[] lastByte = new byte[individualNumLast];
            for (int i = 0; i < lastByte.length; i++) {
                lastByte[i] = (byte) 0XFF;
            }
            data = BleUtils.byteMerger(data, lastByte);
        }
        return data;
    }

    /**
     * 图片rgb565行程压缩，压缩后不更小则返回原始数据
     *
     * @param bmp
     * @return byte[]
     */
    public static byte[] get16ImgData(Bitmap bmp) {
        if (null == bmp) {
            return null;
        }
        // Same row run-length scheme and {low, high, count} entries as getImgData, but without the
        // minimum-of-8 clamp and without catching exceptions.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        List<byte[]> dataList = new ArrayList<>();
        List<byte[]> rgbList = new ArrayList<>();
        List<byte[]> rowByteList = new ArrayList<>();
        byte[] data = new byte[width * height * 2];
        int count = 0;
        int index = 0;
        for (int j = 0; j < height; j++) {
            byte[] rowPenData = new byte[width * 2]; //每行像素数据，用于行程压缩
            int rowIndex = 0;
            for (int i = 0; i < width; i++) {
                int color = bmp.getPixel(i, j);
                //rgb转成rgb565
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Channels go in unclamped, so pure black encodes as 00 00.
                byte[] rgb565Bytes = RGB24TORGB16Forward((byte) r, (byte) g, (byte) b);
                data[index++] = rgb565Bytes[0];
                data[index++] = rgb565Bytes[1];
                //行数据中高低字节交换
                rowPenData[rowIndex++] = rgb565Bytes[1];
                rowPenData[rowIndex++] = rgb565Bytes[0];
            }
            int length = 2;
            byte[] dst = new byte[length];
            System.arraycopy(rowPenData, 0, dst, 0, length);
            String dstStr = printHexString(dst);//第一个像素点
            List<byte[]> penList = new ArrayList<>();
            int num = 1;
            for (int i = 1; i < width; i++) {
                byte high = rowPenData[i * 2];
                byte low = rowPenData[i * 2 + 1];
                byte[] pixel = new byte[2];
                pixel[0] = high;
                pixel[1] = low;
                String curStr = printHexString(pixel);
                if (!dstStr.equals(curStr)) {
                    penList.add(new byte[]{dst[0], dst[1], (byte) num});   //前一个颜色不等于当前颜色，插入前一个颜色和个数
                    num = 1;
                    count++;
                } else {
                    if (num != 255) {
                        num++;
                    } else {
                        penList.add(new byte[]{dst[0], dst[1], (byte) num}); //前一个颜色个数达到255，结束插入
                        num = 1;
                        count++;
                    }
                }
                dstStr = curStr;
                dst[0] = high;
                dst[1] = low;
            }
            penList.add(new byte[]{dst[0], dst[1], (byte) num});  //最后一个颜色及个数
            count++;
            rowByteList.add(getByteListData(penList));
            rgbList.add(new byte[]{});
        }
        byte[] listData;
        List<byte[]> byteListData = new ArrayList<>();
        byteListData.add(getByteListData(rgbList));
        listData = getByteListData(rowByteList);
        byteListData.add(listData);
        byte[] tempData = getByteListData(byteListData);
        // When the run form is not strictly shorter, the raw buffer is returned without 0xFF
        // padding, so a 3 × 3 bitmap can come back as 18 bytes.
        if (tempData.length >= data.length) {
            return data;
        }
        dataList.add(tempData);
        //按4字节对齐，不足补0xFF
        if (tempData.length % 4 != 0) {
            int lastLen = tempData.length % 4 == 0 ? tempData.length : (tempData.length + 4 - tempData.length % 4);
            int individualNumLast = lastLen - tempData.length;
            byte[] lastByte = new byte[individualNumLast];
            for (int i = 0; i < lastByte.length; i++) {
                lastByte[i] = (byte) 0XFF;
            }
            dataList.add(lastByte);
        }
        return getByteListData(dataList);
    }

    /**
     * 图片rgb888压缩
     *
     * @param bmp
     * @return byte[]
     */
    public static byte[] get24ImgData(Bitmap bmp) {
        if (null == bmp) {
            return null;
        }
        try {
            // Raw form is 3 bytes per pixel in R, G, B order, each channel clamped to at least 8;
            // the run form is a header of one 4-byte big-endian value per row followed by 4-byte
            // entries {r, g, b, count}.
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            List<byte[]> dataList = new ArrayList<>();
            List<byte[]> rgbList = new ArrayList<>();
            List<byte[]> rowByteList = new ArrayList<>();
            byte[] data = new byte[width * height * 3];
            // count is never reset between rows, so each header value is the running total of
            // entries up to and including that row.
            int count = 0;
            int index = 0;
            for (int j = 0; j < height; j++) {
                byte[] rowPenData = new byte[width * 3]; //每行像素数据，用于行程压缩
                int rowIndex = 0;
                for (int i = 0; i < width; i++) {
                    int color = bmp.getPixel(i, j);
                    //各通道最小值限制为8
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    if (r < 8) {
                        r = 8;
                    }
                    if (g < 8) {
                        g = 8;
                    }
                    if (b < 8) {
                        b = 8;
                    }
                    byte[] rgb888Bytes = {(byte) r, (byte) g, (byte) b};
                    data[index++] = rgb888Bytes[0];
                    data[index++] = rgb888Bytes[1];
                    data[index++] = rgb888Bytes[2];
                    rowPenData[rowIndex++] = rgb888Bytes[0];
                    rowPenData[rowIndex++] = rgb888Bytes[1];
                    rowPenData[rowIndex++] = rgb888Bytes[2];
                }
                // The first pixel's three bytes open the run; comparison and the 255 cap work as
                // in the RGB565 encoders.
                int length = 3;
                byte[] dst = new byte[length];
                System.arraycopy(rowPenData, 0, dst, 0, length);
                String dstStr = printHexString(dst);//第一个像素点

                List<byte[]> penList = new ArrayList<>();
                int num = 1;
                for (int i = 1; i < width; i++) {
                    byte red = rowPenData[i * 3];
                    byte green = rowPenData[i * 3 + 1];
                    byte blue = rowPenData[i * 3 + 2];
                    byte[] pixel = new byte[3];
                    pixel[0] = red;
                    pixel[1] = green;
                    pixel[2] = blue;
                    String curStr = printHexString(pixel);
                    if (!dstStr.equals(curStr)) {
                        penList.add(new byte[]{dst[0], dst[1], dst[2], (byte) num});   //前一个颜色不等于当前颜色，插入前一个颜色和个数
                        count++;
                        num = 1;
                    } else {
                        if (num != 255) {
                            num++;
                        } else {
                            penList.add(new byte[]{dst[0], dst[1], dst[2], (byte) num}); //前一个颜色个数达到255，结束插入
                            num = 1;
                            count++;
                        }
                    }
                    dstStr = curStr;
                    dst[0] = red;
                    dst[1] = green;
                    dst[2] = blue;
                }
                penList.add(new byte[]{dst[0], dst[1], dst[2], (byte) num});  //最后一个颜色及个数
                count++;
                rowByteList.add(getByteListData(penList));
                //累计压缩项数，大端4字节
                byte[] b = new byte[4];
                // Rows yielding 3 and then 2 entries give header values 00 00 00 03 and 00 00 00
                // 05, so row n's entries start 4 × (value for row n−1) bytes after the header.
                b[3] = (byte) (count & 0xFF); // 低
                b[2] = (byte) ((count & 0xFF00) >> 8);
                b[1] = (byte) ((count & 0xFF0000) >> 16);
                b[0] = (byte) (count >> 24); // 高
                rgbList.add(b);
            }
            byte[] listData;
            List<byte[]> byteListData = new ArrayList<>();
            // The height × 4 byte header goes first, then all entries; a 2-row image with 5
            // entries gives 8 + 20 = 28 bytes.
            byteListData.add(getByteListData(rgbList));
            listData = getByteListData(rowByteList);
            byteListData.add(listData);
            byte[] tempData = getByteListData(byteListData);
            // A raw buffer at least as short is returned unpadded; the header weighs on small
            // images, as a 1 × 1 bitmap gives 4 + 4 = 8 bytes against 3 raw.
            if (tempData.length >= data.length) {
                return data;
            }
            dataList.add(tempData);
            //按4字节对齐，不足补0xFF
            if (tempData.length % 4 != 0) {
                int lastLen = tempData.length % 4 == 0 ? tempData.length : (tempData.length + 4 - tempData.length % 4);
                int individualNumLast = lastLen - tempData.length;
                byte[] lastByte = new byte[individualNumLast];
                for (int i = 0; i < lastByte.length; i++) {
                    lastByte[i] = (byte) 0XFF;
                }
                dataList.add(lastByte);
            }
            return getByteListData(dataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * RGB888 转换RGB565 算法
     *
     * @param originalByte rgb888
     * @return
     */
    public static byte[] argb888ToRgb565(byte[] originalByte) {
        // Reads each 4-byte group as red, green, blue and an ignored fourth byte, and writes two
        // bytes per group, RRRRRGGG then GGGBBBBB, the same layout as RGB24TORGB16Forward; FF 00
        // 00 xx gives F8 00, and 8 input bytes give 4.
        List<Byte> list = new ArrayList<>();
        // A trailing group of fewer than three bytes throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < originalByte.length; i += 4) {
            // The byte is sign-extended before the shift, but only its low bits survive
            // getBitArray and bitsToInt, so 200 (stored as -56) still yields 11001, which is 200
            // >> 3 = 25.
            byte[] red = getBitArray(originalByte[i] >> 3);
            byte[] green = getBitArray(originalByte[i + 1] >> 2);
            byte[] blue = getBitArray(originalByte[i + 2] >> 3);
            String low = bitsToInt(red, 3);
            String center = bitsToInt(green, 2);
            String high = bitsToInt(blue, 3);
            // cen holds six green bits: the first three end the first output byte and the last
            // three begin the second.
            char[] cen = center.toCharArray();
            StringBuilder lowCen = new StringBuilder(low);
            lowCen.append(cen[0]).append(cen[1]).append(cen[2]);
            StringBuilder highCen = new StringBuilder();
            highCen.append(cen[3]).append(cen[4]).append(cen[5]).append(high);
            // Each string has eight binary digits, so parseInt gives 0..255 and the byte cast
            // keeps those bits.
            int low2 = Integer.parseInt(lowCen.toString(), 2);
            int high2 = Integer.parseInt(highCen.toString(), 2);
            list.add((byte) low2);
            list.add((byte) high2);
        }
        return listToByte(list);
    }

    /**
     * 每4字节去掉最后一个字节
     *
     * @param originalByte
     * @return
     */
    public static byte[] argb888ToRgb(byte[] originalByte) {
        // Drops indexes 3, 7, 11 and so on: 8 input bytes give 6, and a trailing partial group is
        // kept whole, so 10 bytes give 8.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int i = 0; i < originalByte.length; i++) {
            if ((i + 1) % 4 != 0) {
                stream.write(originalByte[i]);
            }
        }
        return stream.toByteArray();
    }

    /**
     * Bitmap像素数据转rgb888
     *
     * @param bitmap
     * @return
     */
    public static byte[] toBmpBitmap888(Bitmap bitmap) {
        // getByteCount is row bytes × height, and copyPixelsToBuffer writes the bitmap's own
        // memory layout, so dropping every fourth byte gives three bytes per pixel only for
        // four-byte-per-pixel layouts without row padding; ByteBuffer.allocate makes a heap
        // buffer, so array() returns all of it.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] byteData = byteBuffer.array();
        return argb888ToRgb(byteData);
    }

    /**
     * 将数值的低8位转为 bit数组模式
     *
     * @param num 输入数值
     * @return 返回的bit数组
     */
    public static byte[] getBitArray(int num) {
        // Index 0 gets bit 7 and index 7 gets bit 0, so 5 gives 0,0,0,0,0,1,0,1; bits above the
        // low eight are ignored, and the shift with the byte cast still gives the right low bits
        // for negative input.
        final byte[] bitArray = new byte[8];
        int b = num;
        for (int i = 7; i >= 0; i--) {
            bitArray[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return bitArray;
    }

    /**
     * Returns the 0/1 values from index start to the end as a digit string; from an 8-entry array,
     * start 3 gives the low five bits.
     */
    public static String bitsToInt(byte[] bits, int start) {
        StringBuilder temp = new StringBuilder();
        for (int i = start; i < bits.length; i++) {
            temp.append(bits[i]);
        }
        return temp.toString();
    }

    /**
     * Copies the boxed bytes in list order; a null list gives null and a null element throws
     * NullPointerException when unboxed.
     */
    public static byte[] listToByte(List<Byte> list) {
        if (list == null) return null;
        byte[] data = new byte[list.size()];
        int index = 0;
        for (byte b : list) {
            data[index++] = b;
        }
        return data;
    }

    /**
     * Packs 8-bit channels into two RGB565 bytes, RRRRRGGG then GGGBBBBB: white 255, 255, 255
     * gives FF FF and 8, 8, 8 gives 08 41.
     */
    static byte[] RGB24TORGB16Forward(byte r, byte g, byte b) {
        byte r2 = r;
        byte g2 = g;
        byte b2 = b;
        r2 >>= 3;
        g2 >>= 2;
        b2 >>= 3;
        // The compound shifts sign-extend bytes above 127, so these masks restore the plain top
        // bits: 200 (stored as -56) >> 3 gives -7, and & 0x1f gives 25.
        r2 &= 0x1f;
        g2 &= 0x3f;
        b2 &= 0x1f;
        return new byte[]{
                (byte) ((byte) ((r2 << 3) & 0xf8) | (byte) ((g2 >> 3) & 0x1f)),
                (byte) ((byte) ((g2 << 5) & 0xe0) | (byte) (b2 & 0x1f))};
    }

    /**
     * Same packing with the two bytes swapped, GGGBBBBB first, so 8, 8, 8 gives 41 08.
     */
    static byte[] RGB24TORGB16Reverse(byte r, byte g, byte b) {
        byte r2 = r;
        byte g2 = g;
        byte b2 = b;
        r2 >>= 3;
        g2 >>= 2;
        b2 >>= 3;
        r2 &= 0x1f;
        g2 &= 0x3f;
        b2 &= 0x1f;
        return new byte[]{
                (byte) ((byte) ((g2 << 5) & 0xe0) | (byte) (b2 & 0x1f)),
                (byte) ((byte) ((r2 << 3) & 0xf8) | (byte) ((g2 >> 3) & 0x1f))
        };
    }


}
