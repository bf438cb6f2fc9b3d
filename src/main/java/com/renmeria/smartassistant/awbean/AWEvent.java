/*
 * Holds small event objects as static nested classes. UpdateData, UpdateScene, UpdateArea and
 * BindDevToServer carry no fields, so only their type tells them apart. Login, WebSocketMsg,
 * WebSocketStatus and NetworkState each carry one public, mutable value set by their constructor.
 * Nothing checks what is passed in, so a null msg is stored as is.
 */
package com.renmeria.smartassistant.awbean;

/**
 * 事件的管理
 */

public class AWEvent {
    /**
     * 登录状态
     */
    public static class Login {
        public boolean isLogined;

        public Login(boolean isLogined) {
            this.isLogined = isLogined;
        }
    }

    /**
     * 请求数据
     */
    public static class UpdateData {
    }

    /**
     * 更新场景
     */
    public static class UpdateScene {

    }

    /**
     * 更新设备位置
     */
    public static class UpdateArea {}

    /**
     * 绑定设备到服务器通知
     */
    public static class BindDevToServer {}

    /**
     * 新的消息
     */
    public static class WebSocketMsg {
        public String msg;
        public WebSocketMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * websocket 状态
     */
    public static class WebSocketStatus {
        public int status;
        public WebSocketStatus(int status) {
            this.status = status;
        }
    }

    /**
     * 网络状态
     */
    public static class NetworkState {
        public boolean isConnected;
        public NetworkState(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }


}
