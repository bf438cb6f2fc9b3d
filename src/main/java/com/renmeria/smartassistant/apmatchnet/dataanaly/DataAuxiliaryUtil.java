/*
 * Computes the check value that guards a pairing data frame.
 */
package com.renmeria.smartassistant.apmatchnet.dataanaly;

/**
 * 数据辅助工具
 */
public class DataAuxiliaryUtil {
    /**
     * 校验值：各字节（无符号）之和的低16位
     */
    public static short generateCheck(byte[] datas) {
        int sum = 0;
        for (byte b : datas) {
            // Masking with 0xff reads each byte as unsigned, so 0xff adds 255 rather than -1.
            sum += b & 0xff;
        }
        // The cast keeps only the low 16 bits, so a sum of 0x10152 becomes 0x0152.
        return (short) sum;
    }
}
