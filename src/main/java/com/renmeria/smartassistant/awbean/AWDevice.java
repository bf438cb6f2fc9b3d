/*
 * One device entry in a device list page; only its id is kept.
 */
package com.renmeria.smartassistant.awbean;

/**
 * 设备
 */
public class AWDevice {
    public String deviceId;
}
