/*
 * The state of one sub device under a device, as pushed over the websocket; DeviceStateCache keys
 * it by both ids.
 */
package com.renmeria.smartassistant.awbean;

/**
 * websocket推送的子设备状态
 */
public class AWPushDevStatus {
    public String deviceId;
    public String subDeviceId;
    public String state;
}
