/*
 * Declares the pairing-data parser. Raw bytes go in through addDataToBuff, and each complete frame
 * is reported to AnalysisCompleteBackCall with its command and parameter bytes. The typed getters
 * read that frame's parameters, and analysisToBean parses a single buffer straight into a
 * DeviceMatchBean.
 */
package com.renmeria.smartassistant.apmatchnet.dataanaly;

import com.renmeria.smartassistant.apmatchnet.bean.DeviceMatchBean;

/**
 * 设备配网数据解析
 */
public interface IDataAnalysis {
    /**
     * 一帧数据解析完成的回调
     */
    interface AnalysisCompleteBackCall {
        void onDataAnalysisComplete(short cmd, byte[] params);
    }

    void setAnalysisCompleteBackCall(AnalysisCompleteBackCall backCall);

    byte getByteParam();

    short getShortParam();

    int getIntParam();

    long getLongParam();

    String getStringParam();

    byte[] getArrayParam();

    void addDataToBuff(byte[] datas);

    void addDataToBuff(byte[] datas, int len);

    DeviceMatchBean analysisToBean(byte[] datas, int len);
}
