/*
 * Parses framed packets out of a byte stream and reads typed parameters out of the packet being
 * handled. Bytes from any number of calls pile up in one buffer; each call scans it for frames
 * that have the 0xaa 0xbb head, a length, the 0xcc 0xdd tail and a matching check value. Each good
 * frame's parameter bytes go to the callback or into a bean. The typed getters walk those bytes
 * with a shared cursor, so they work only while a frame is being handled. Bytes that were scanned
 * are then dropped, and an unfinished tail is kept for the next call.
 */
package com.renmeria.smartassistant.apmatchnet.dataanaly.impl;

import com.renmeria.smartassistant.apmatchnet.bean.DeviceMatchBean;
import com.renmeria.smartassistant.apmatchnet.dataanaly.DataAuxiliaryUtil;
import com.renmeria.smartassistant.apmatchnet.dataanaly.IDataAnalysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据分析帮助类
 * <p>包头 0xaa 0xbb，包尾 0xcc 0xdd，包尾前两个字节为校验值；
 * 每个参数前有两个字节的参数长度。</p>
 */

public class DataAnalysisImpl implements IDataAnalysis {
    /**
     * Called once for each good frame. With no callback set, frames are still parsed and dropped.
     */
    private AnalysisCompleteBackCall backCall;
    /**
     * Read cursor into paramDatas; each getter moves it past the 2-byte length and the value.
     */
    private short dataIndex = 0;
    private short rxNumber = 0;
    private short t_data_len = 0;
    private short t_data_index = 0;
    /**
     * Parameter bytes of the frame being handled; set to null once the callback returns.
     */
    private byte[] paramDatas;
    /**
     * Received bytes not yet consumed, kept across calls so a frame can span several reads.
     */
    private List<Byte> dataBuffs = new ArrayList<>();

    public DataAnalysisImpl() {
    }

    public DataAnalysisImpl(AnalysisCompleteBackCall backCall) {
        this();
        this.backCall = backCall;

    }

    public void setBackCall(AnalysisCompleteBackCall backCall) {
        this.backCall = backCall;
    }

    @Override
    public void setAnalysisCompleteBackCall(AnalysisCompleteBackCall backCall) {
        this.backCall = backCall;
    }

    /**
     * Peeks the big-endian 2-byte length at the cursor without moving it. For
     * {0x00,0x02,0x12,0x34} it returns 2. It returns 0 when fewer than 2 bytes remain or the
     * length runs past the end, so 0 means "none left" as well as "empty".
     */
    public int getNextParaLen() {
        if (paramDatas == null || paramDatas.length == 0 || dataIndex + 1 >= paramDatas.length) {
            return 0;
        }
        short lenH = (short) (paramDatas[dataIndex] & 0xff);
        short lenL = (short) (paramDatas[dataIndex + 1] & 0xff);

        int len = (lenH << 8) | lenL;
        if (len > paramDatas.length - dataIndex - 2) {
            return 0;
        }
        return len;
    }

    @Override
    public byte getByteParam() {
        // A length of 1 is required; any other length throws, and the cursor has not moved.
        int len = getNextParaLen();
        if (len == 0) {
            throw new RuntimeException("已经没有参数了");
        }
        if (len != 1) {
            throw new RuntimeException("该参数不是byte型");
        }
        dataIndex += 2;

        byte value = (byte) ((paramDatas[dataIndex++] & 0xff) << 0);

        return value;
    }

    @Override
    public short getShortParam() {
        int len = getNextParaLen();
        if (len == 0) {
            throw new RuntimeException("已经没有参数了");
        }
        if (len != 2) {
            throw new RuntimeException("该参数不是short型");
        }
        dataIndex += 2;

        // The bytes are big-endian: for {0x12,0x34} the result is 0x1234 and the cursor moves 4 in
        // all.
        short value = (short) (((paramDatas[dataIndex++] & 0xff) << 8) | ((paramDatas[dataIndex++] & 0xff) << 0));

        return value;
    }

    @Override
    public int getIntParam() {
        int len = getNextParaLen();
        if (len == 0) {
            throw new RuntimeException("已经没有参数了");
        }

        if (len != 4) {
            throw new RuntimeException("该参数不是int型");
        }

        dataIndex += 2;

        // Four bytes, big-endian, most significant first.
        int value = ((paramDatas[dataIndex++] & 0xff) << 24) | ((paramDatas[dataIndex++] & 0xff) << 16) |
                ((paramDatas[dataIndex++] & 0xff) << 8) | ((paramDatas[dataIndex++] & 0xff) << 0);

        return value;
    }

    @Override
    public long getLongParam() {
        int len = getNextParaLen();
        if (len == 0) {
            throw new RuntimeException("已经没有参数了");
        }

        if (len != 8) {
            throw new RuntimeException("该参数不是long型");
        }
        dataIndex += 2;

        // The 0xffL masks widen each byte to long, so shifts past 31 bits keep their value.
        long value = ((paramDatas[dataIndex++] & 0xffL) << 56) | ((paramDatas[dataIndex++] & 0xffL) << 48) |
                ((paramDatas[dataIndex++] & 0xffL) << 40) | ((paramDatas[dataIndex++] & 0xffL) << 32) |
                ((paramDatas[dataIndex++] & 0xffL) << 24) | ((paramDatas[dataIndex++] & 0xffL) << 16) |
                ((paramDatas[dataIndex++] & 0xffL) << 8) | ((paramDatas[dataIndex++] & 0xffL) << 0);
        return value;
    }

    @Override
    public String getStringParam() {
        // A missing, empty or overrunning parameter gives null instead of throwing, and the cursor
        // stays put.
        int len = getNextParaLen();
        String str = null;
        if (len == 0) {
            str = null;
        } else {
            dataIndex += 2;
            byte[] tempBuff = new byte[len];
            for (int i = 0; i < len; i++) {
                tempBuff[i] = paramDatas[dataIndex++];
            }
            // The bytes are decoded with the platform default charset.
            str = new String(tempBuff);
        }
        return str;
    }

    @Override
    public byte[] getArrayParam() {
        int len = getNextParaLen();
        byte[] tempBuff = null;
        if (len == 0) {
            tempBuff = null;
        } else {
            dataIndex += 2;
            tempBuff = new byte[len];
            for (int i = 0; i < len; i++) {
                tempBuff[i] = paramDatas[dataIndex++];
            }
        }
        return tempBuff;
    }

    @Override
    public void addDataToBuff(byte[] datas) {
        // A null array throws here, on its length.
        addDataToBuff(datas, datas.length);
    }


    @Override
    public void addDataToBuff(byte[] datas, int len) {
        // The new bytes are appended first, then the whole buffer is rescanned from its start.
        int i = 0;
        for (i = 0; i < len; i++) {
            dataBuffs.add(datas[i]);
        }

        int buffLenght = dataBuffs.size();

        for (i = 0; i < buffLenght; i++) {
            // Fewer than 15 bytes remaining cannot hold even an empty frame, so the scan stops and
            // those bytes stay.
            if (buffLenght - i < 15) break;

            //判断包头
            short headH = (short) (dataBuffs.get(i) & 0xff);
            short headL = (short) (dataBuffs.get(i + 1) & 0xff);

            if (headH != 0xaa || headL != 0xbb)
                continue;

            //获取数据长度
            short len1 = (short) (dataBuffs.get(i + 2) & 0xff);
            short len2 = (short) (dataBuffs.get(i + 3) & 0xff);
            // The field counts the frame minus 8 bytes. Field 0x000A gives dataPackLen 18, with 18
            // - 15 = 3 parameter bytes.
            short dataPackLen = (short) ((len1 << 8) | len2);

            dataPackLen += 8;

            if (dataPackLen < 15)
                continue;


            //判断长度是否够
            if (dataPackLen > (buffLenght - i))
                break;

            //判断包尾
            short dataEnd1 = (short) (dataBuffs.get(i + dataPackLen - 2) & 0xff);
            short dataEnd2 = (short) (dataBuffs.get(i + dataPackLen - 1) & 0xff);

            if (!(dataEnd1 == 0xcc && dataEnd2 == 0xdd)) {
                continue;
            }
            //求校验值
            byte[] md5SouData = new byte[dataPackLen - 6];
            int j = 0;
            for (j = 0; j < dataPackLen - 6; j++) {
                md5SouData[j] = dataBuffs.get(i + 2 + j);
            }
            short result = DataAuxiliaryUtil.generateCheck(md5SouData);
            short result_h = (short) ((result >> 8) & 0xff);
            short result_l = (short) (result >> 0 & 0xff);
            short temp1 = (short) (dataBuffs.get(i + dataPackLen - 4) & 0xFF);
            short temp2 = (short) (dataBuffs.get(i + dataPackLen - 3) & 0xFF);

            //判断校验值是否正确
            if (result_h != temp1 || result_l != temp2) {
                continue;
            }
            //获取命令
            short cmd_h = (short) ((dataBuffs.get(i + 9) & 0xFF));
            short cmd_l = (short) ((dataBuffs.get(i + 10) & 0xFF));
            short CMD = (short) (cmd_h << 8 | cmd_l);
            //获取数据
            int t_paramLen = (dataPackLen - 15);
            paramDatas = new byte[t_paramLen];
            dataIndex = 0;

            for (j = 0; j < t_paramLen; j++) {
                paramDatas[j] = dataBuffs.get(i + 11 + j);
            }

            //回调调用
            if (backCall != null) {
                backCall.onDataAnalysisComplete(CMD, paramDatas);
            }

            paramDatas = null;
            dataIndex = 0;
            // With the loop's i++, this jumps to the first byte after the frame.
            i += dataPackLen - 1;
        }

        // Drops everything before i. Going from the top index down keeps the lower indices valid
        // while removing.
        for (int j = i - 1; j >= 0; j--) {
            dataBuffs.remove(j);
        }
    }

    @Override
    public DeviceMatchBean analysisToBean(byte[] datas, int len) {
        DeviceMatchBean deviceMatchBean = new DeviceMatchBean();

        int i = 0;
        for (i = 0; i < len; i++) {
            dataBuffs.add(datas[i]);
        }

        int buffLenght = dataBuffs.size();

        for (i = 0; i < buffLenght; i++) {
            if (buffLenght - i < 15) break;

            //判断包头
            short headH = (short) (dataBuffs.get(i) & 0xff);
            short headL = (short) (dataBuffs.get(i + 1) & 0xff);

            if (headH != 0xaa || headL != 0xbb)
                continue;

            //获取数据长度
            short len1 = (short) (dataBuffs.get(i + 2) & 0xff);
            short len2 = (short) (dataBuffs.get(i + 3) & 0xff);
            short dataPackLen = (short) ((len1 << 8) | len2);

            dataPackLen += 8;

            if (dataPackLen < 15)
                continue;


            //判断长度是否够
            if (dataPackLen > (buffLenght - i))
                break;

            //判断包尾
            short dataEnd1 = (short) (dataBuffs.get(i + dataPackLen - 2) & 0xff);
            short dataEnd2 = (short) (dataBuffs.get(i + dataPackLen - 1) & 0xff);

            if (!(dataEnd1 == 0xcc && dataEnd2 == 0xdd)) {
                continue;
            }
            //求校验值
            byte[] md5SouData = new byte[dataPackLen - 6];
            int j = 0;
            for (j = 0; j < dataPackLen - 6; j++) {
                md5SouData[j] = dataBuffs.get(i + 2 + j);
            }
            short result = DataAuxiliaryUtil.generateCheck(md5SouData);
            short result_h = (short) ((result >> 8) & 0xff);
            short result_l = (short) (result >> 0 & 0xff);
            short temp1 = (short) (dataBuffs.get(i + dataPackLen - 4) & 0xFF);
            short temp2 = (short) (dataBuffs.get(i + dataPackLen - 3) & 0xFF);

            //判断校验值是否正确
            if (result_h != temp1 || result_l != temp2) {
                continue;
            }
            //获取命令
            short cmd_h = (short) ((dataBuffs.get(i + 9) & 0xFF));
            short cmd_l = (short) ((dataBuffs.get(i + 10) & 0xFF));
            short CMD = (short) (cmd_h << 8 | cmd_l);
            //获取数据
            int t_paramLen = (dataPackLen - 15);
            paramDatas = new byte[t_paramLen];
            dataIndex = 0;

            for (j = 0; j < t_paramLen; j++) {
                paramDatas[j] = dataBuffs.get(i + 11 + j);
            }

            //移值构建bean对象
            deviceMatchBean.cmd = CMD;
            // The fields are read in this fixed order: string id, byte type, short version, byte
            // user. A parameter of the wrong size makes a getter throw out of this method.
            deviceMatchBean.id = getStringParam();
            deviceMatchBean.type = getByteParam();
            deviceMatchBean.version = getShortParam();
            deviceMatchBean.user = getByteParam();

            paramDatas = null;
            dataIndex = 0;
            i += dataPackLen - 1;
        }

        for (int j = i - 1; j >= 0; j--) {
            dataBuffs.remove(j);
        }

        return deviceMatchBean;
    }
}
