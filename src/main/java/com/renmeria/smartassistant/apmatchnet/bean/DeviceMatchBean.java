/*
 * Plain holder for what a device reports while it is being paired; IDataAnalysis.analysisToBean
 * returns one.
 */
package com.renmeria.smartassistant.apmatchnet.bean;

/**
 * 配网时设备上报的信息
 */
public class DeviceMatchBean {
    public short cmd;
    public String id;
    public byte type;
    public short version;
    public byte user;
}
