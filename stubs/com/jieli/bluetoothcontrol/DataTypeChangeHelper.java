/*
 * Stand-in for the speaker SDK's byte helper, written from its callers (EqualizerActivity.sendEqualizerRequest,
 * SubRadioFragment): plain byte arithmetic for the speaker's packets.
 */
package com.jieli.bluetoothcontrol;

import java.nio.charset.Charset;

public class DataTypeChangeHelper {

    /** The string's characters as ASCII bytes. */
    public static byte[] StringToByte(String value) {
        return value.getBytes(Charset.forName("US-ASCII"));
    }

    /** Four bytes, most significant first. */
    public static byte[] int2byte(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Reads bytes most significant first: the inverse of int2byte. */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Four bytes, least significant first. */
    public static byte[] intToByte(int value) {
        return little_intToByte(value, 4);
    }

    /** Reads bytes least significant first: the inverse of intToByte and little_intToByte. */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /** The lowest length bytes of value, least significant first. */
    public static byte[] little_intToByte(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR) over all
     * of data. The callers pass the size of the CRC, 2, as crcSize; it does not change the result.
     */
    public static int CRC16_Check(byte[] data, int crcSize) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
