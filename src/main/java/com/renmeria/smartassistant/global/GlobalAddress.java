package com.renmeria.smartassistant.global;

import com.renmeria.smartassistant.BuildConfig;

/**
 * 网络相关的地址
 */
public class GlobalAddress {
    /**
     * Fixed ports, used for whichever host branch is chosen below.
     */
    private static final int WEBSOCKET_PORT = 1800;
    private static final int IOT_PORT = 9999;

    /**
     * 获取websocket地址
     */
    public static String getWebSocketAddress() {
        String ip;
        // This build's DOMAIN contains "www", so this branch is taken and the other two are not.
        if (BuildConfig.DOMAIN.contains("www")) {
            ip = "ws://websock.vendor.example";
        } else if (BuildConfig.DOMAIN.contains("test")) {
            ip = "ws://203.0.113.44";
        } else {
            ip = "ws://192.168.1.232";
        }
        return ip;
    }

    /**
     * 获取websocket端口
     */
    public static int getWebSocketPort() {
        return WEBSOCKET_PORT;
    }

    /**
     * 获取iot地址
     */
    public static String getIotAddress() {
        String ip;
        // Same DOMAIN as above, so the first host is returned.
        if (BuildConfig.DOMAIN.contains("www")) {
            ip = "device.vendor.example";
        } else if (BuildConfig.DOMAIN.contains("test")) {
            ip = "device_test.vendor.example";
        } else {
            ip = "192.168.1.232";
        }
        return ip;
    }

    /**
     * 获取iot端口
     */
    public static int getIotPort() {
        return IOT_PORT;
    }
}
