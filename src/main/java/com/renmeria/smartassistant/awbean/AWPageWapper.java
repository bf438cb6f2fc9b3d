/*
 * The page of devices carried in the data of a getDeviceList reply.
 */
package com.renmeria.smartassistant.awbean;

import java.util.ArrayList;

/**
 * 分页的设备列表
 */
public class AWPageWapper {
    public ArrayList<AWDevice> list;
}
