/*
 * Builds and parses byte packets for a device protocol. Each get_Cmd_ method fills a payload that
 * starts with a command byte and passes it to createPacket, which frames it as 102, length,
 * payload, checksum. For replies, parseCommand turns a hex string into bytes, and paraCommandPake
 * turns an A1 bind reply into a JSON string. The remaining helpers convert between bytes, strings
 * and hex text, and formatdatas left-pads with zeros for the builders.
 */
package com.lanrenor.fit.utils;

import android.text.TextUtils;

public class CommAgreement {

    /**
     * The frame is [102][payload length][payload...][checksum], so the total is payload + 3 bytes.
     * The length takes one byte, so a payload longer than 255 bytes keeps only the low 8 bits of
     * its length.
     */
    private static byte[] createPacket(byte[] datas) {
        byte[] result = new byte[datas.length + 3];
        result[0] = (byte) 102;// 1个字节
        result[1] = (byte) datas.length;// 1个字节
        for (int i = 0; i < datas.length; i++) {
            result[i + 2] = datas[i];
        }
        // 校验和
        int check = 0;
        // The sum runs over every slot, including the last one, which is still 0, so it equals
        // header plus payload. Only the low 8 bits are kept. For payload A3: 0x66 + 0x01 + 0xA3 =
        // 0x10A, and the checksum is 0x0A.
        for (int i = 0; i < result.length; i++) {
            check += result[i];
        }
        result[result.length - 1] = (byte) check;// 1个字节

        return result;
    }

    /**
     * 拆包
     */
    public static byte[] parseCommand(String cmdStr)
            throws NumberFormatException {
        // Null or empty input returns null.
        if (TextUtils.isEmpty(cmdStr)) {
            return null;
        }
        // Drops the first and last characters, so the input needs at least two characters; a
        // one-character input throws StringIndexOutOfBoundsException. For a six-character input
        // whose middle is A1B2, the result is bytes 0xA1 and 0xB2 (stored as -95 and -78).
        cmdStr = cmdStr.substring(1, cmdStr.length() - 1);
        if (cmdStr.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[cmdStr.length() / 2];
        for (int i = 0, j = 0; i < result.length; i++, j += 2) {
            // A non-hex pair makes Integer.parseInt throw NumberFormatException, which the method
            // declares.
            result[i] = (byte) Integer.parseInt(cmdStr.substring(j, j + 2), 16);
        }
        return result;
    }

    /**
     * Returns lowercase hex with two digits per byte, or null for null or empty input; for
     * example, {0x0A, 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns negative bytes into 0..255, so -1 prints as ff instead of
            // ffffffff.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 get a leading zero, so every byte takes exactly two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }

    /**
     * @param deviceID app平台的设备编号 （十进制数）
     * @return 数据包
     * @brief 绑定指令
     */
    public static byte[] get_Cmd_A1(int deviceID) {
        byte[] cmdResult = new byte[8];
        cmdResult[0] = (byte) 0xA1;
        cmdResult[1] = (byte) 0x01;

        //  6个字节，补零后的十进制字符串的字节数组
        byte[] cmd1 = formatdatas(String.valueOf(deviceID), 6).getBytes();

        // An ID whose decimal text is longer than six characters writes past index 7 and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < cmd1.length; i++) {
            cmdResult[i + 2] = cmd1[i];
        }

        return createPacket(cmdResult);
    }

    /**
     * @param deviceID app平台的设备编号 （十进制数）
     * @return 数据包
     */
    public byte[] get_Cmd_A2(int deviceID) {
        byte[] cmdResult = new byte[7];
        cmdResult[0] = (byte) 0xA2;

        String formatStr = formatdatas(String.valueOf(deviceID), 6);

        byte[] bytes = formatStr.getBytes();

        for (int i = 0; i < bytes.length; i++) {
            cmdResult[i + 1] = bytes[i];
        }

        return createPacket(cmdResult);
    }

    /**
     * The payload is only A3, so the packet is 66 01 A3 0A, as traced in createPacket.
     */
    public byte[] get_Cmd_A3() {
        byte[] cmdResult = new byte[1];
        cmdResult[0] = (byte) 0xA3;

        return createPacket(cmdResult);
    }

    /**
     * @param year        年
     * @param month       月
     * @param day         日
     * @param hour        时
     * @param minutes     分
     * @param second      秒
     * @param calibrValue 校准参数，按十六进制写入三个字节
     * @brief 时间校正指令
     */
    public byte[] get_Cmd_A6(int year, int month, int day, int hour,
                             int minutes, int second, int calibrValue) {
        byte[] cmdResult = new byte[13];
        cmdResult[0] = (byte) 0xA6;
        cmdResult[1] = (byte) year;
        cmdResult[2] = (byte) month;
        cmdResult[3] = (byte) day;
        cmdResult[4] = (byte) hour;
        cmdResult[5] = (byte) minutes;
        cmdResult[6] = (byte) second;

        // calibrValue fills three bytes big-endian. For example, 4660 is "1234", padded to
        // "001234", which gives 00 12 34. The value must fit in 0..0xFFFFFF.
        String hexString = Integer.toHexString(calibrValue);           // 10进制转16进制
        hexString = formatdatas(hexString, 6);
        cmdResult[7] = (byte) Integer.parseInt(hexString.substring(0, 2), 16);
        cmdResult[8] = (byte) Integer.parseInt(hexString.substring(2, 4), 16);
        cmdResult[9] = (byte) Integer.parseInt(hexString.substring(4, 6), 16);
        // These three trailing bytes are always 01, whatever the arguments.
        cmdResult[10] = (byte) 0x01;
        cmdResult[11] = (byte) 0x01;
        cmdResult[12] = (byte) 0x01;

        return createPacket(cmdResult);
    }

    /**
     * Packs the six arguments after A9 in order: on, start hour, start minute, end hour, end
     * minute, interval. Each one is truncated to 8 bits. The payload is 7 bytes and the packet 10.
     */
    public byte[] get_Cmd_A9(int on, int startHour, int startMinute,
                             int endHour, int endMinute, int interval) {
        byte[] cmdResult = new byte[7];
        cmdResult[0] = (byte) 0xA9;
        cmdResult[1] = (byte) on;
        cmdResult[2] = (byte) startHour;
        cmdResult[3] = (byte) startMinute;
        cmdResult[4] = (byte) endHour;
        cmdResult[5] = (byte) endMinute;
        cmdResult[6] = (byte) interval;

        return createPacket(cmdResult);
    }

    /**
     * The payload is only C1, giving a 4-byte packet.
     */
    public byte[] get_Cmd_C1() {
        byte[] cmdResult = new byte[1];
        cmdResult[0] = (byte) 0xC1;

        return createPacket(cmdResult);
    }

    /**
     * 解析返回包
     */
    public static String paraCommandPake(byte[] pake) {
        String resultPake = "";
        if (pake[2] == (byte) 0xA1) {
            resultPake = parsing0xA1(pake);
        } else {
            return "";
        }

        return resultPake;
    }

    /**
     * Reads indices 3 through 17, so the reply needs at least 18 bytes; a shorter one throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String parsing0xA1(byte[] pake) {

        String msg = "";
        int result = 0;
        // pake[3] is the bind status. Values 0 and 1 set result 1, values 2 and 3 set result 0,
        // and any other value sets result 1 with an empty message.
        switch (pake[3]) {
            case 0x00:
                msg = "手表未被绑定过，本次绑定成功";
                result = 1;
                break;
            case 0x01:
                msg = "手表已经被该账号绑定，本次绑定成功";
                result = 1;
                break;
            case 0x02:
                msg = "手表被其他账号绑定过，本次绑定失败";
                result = 0;
                break;
            case 0x03:
                msg = "其他原因导致本次绑定失败";
                result = 0;
                break;
            default:
                msg = "";
                result = 1;
                break;
        }

        // Joins the unsigned decimal text of two bytes with no padding, so bytes 1 and 2 give
        // "12", and bytes 1 and 10 give "110".
        String devVersion = String.valueOf(pake[4] & 0xFF) + String.valueOf(pake[5] & 0xFF);
        // Three byte pairs joined with dots: bytes 1, 0, 2, 3, 0, 5 give "10.23.05".
        String hardVersion = String.valueOf(pake[6] & 0xFF) + String.valueOf(pake[7] & 0xFF) + "." + String.valueOf(pake[8]  & 0xFF)+
                String.valueOf(pake[9] & 0xFF)  +"." + String.valueOf(pake[10]& 0xFF )+ String.valueOf(pake[11] & 0xFF);

        // Six bytes in hex with no zero padding: 0A 1B 2C 3D 4E 5F gives "a1b2c3d4e5f", which is
        // 11 characters instead of 12.
        String watchId = Integer.toHexString(pake[12]&0xFF) + Integer.toHexString(pake[13]&0xFF) + Integer.toHexString(pake[14]&0xFF)+
                Integer.toHexString(pake[15]&0xFF) + Integer.toHexString(pake[16]&0xFF) + Integer.toHexString(pake[17]&0xFF);

        // value1 carries hardVersion, value2 carries watchId and value3 carries devVersion, in
        // that order.
        String json = String.format("{\"result\":%d,\"msg\":\"%s\",\"value1\":\"%s\",\"value2\":\"%s\",\"value3\":\"%s\"}" ,result, msg, hardVersion, watchId, devVersion);

        return json;
    }

    /**
     * @param formatLength 字符串的固定长度
     * @return 格式化好的字符串
     * @brief 在字符串前补零到固定长度
     * <pre>
     * CommAgreement.formatdatas("256", 6)--&gt;
     *
     * 000256
     */
    public static String formatdatas(String datas, int formatLength) {
        int n = datas.length();
        if (n < formatLength) {
            while (n < formatLength) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("0").append(datas);
                datas = buffer.toString();
                n = datas.length();
            }
        }
        return datas;
    }

    /**
     * Decodes pairs of uppercase hex digits into bytes and builds a String in the platform default
     * charset, so "4142" gives "AB". An odd trailing digit is ignored. A lowercase or non-hex
     * digit makes indexOf return -1, so "4a" gives 4*16 - 1 = 63, which is '?', and no exception
     * is raised.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Encodes the default-charset bytes of str as uppercase hex with two characters per byte, so
     * "AB" gives "4142". Masking with 0xF0 before the shift takes the high nibble even when the
     * byte is negative.
     */
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }


}
