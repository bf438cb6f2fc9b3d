package com.renmeria.smartassistant.global;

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
        // The base address literal contains "www", so this branch is always taken and the other
        // two are never reached.
        if ("http://www.vendor.example/".contains("www")) {
            ip = "ws://websock.vendor.example";
        } else if ("http://www.vendor.example/".contains("test")) {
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
        // Same fixed literal as above, so the first host is always returned.
        if ("http://www.vendor.example/".contains("www")) {
            ip = "device.vendor.example";
        } else if ("http://www.vendor.example/".contains("test")) {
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
