/*
 * Opens the websocket as soon as it is constructed, on one OkHttpClient shared by every instance,
 * and turns listener callbacks into RxBus events. It sends status 1 on open and status 0 on close
 * or failure, and wraps each text message as a WebSocketMsg. send and close act only on the socket
 * this instance opened.
 */
package com.renmeria.smartassistant.net;

import com.renmeria.smartassistant.awbean.AWEvent;
import com.renmeria.smartassistant.rx.RxBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * websocket连接，消息和状态通过RxBus发出
 */
public class WebSocketClient extends WebSocketListener {
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private final WebSocket webSocket;

    public WebSocketClient(String url) {
        webSocket = HTTP_CLIENT.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    public boolean send(String text) {
        // Returns false when the socket is already closing, closed or failed, or when its outgoing
        // buffer is full; the text is then dropped.
        return webSocket.send(text);
    }

    public void close() {
        // 1000 is the normal-closure code; onClosed follows once the peer answers.
        webSocket.close(1000, null);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        RxBus.get().send(new AWEvent.WebSocketStatus(1));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        RxBus.get().send(new AWEvent.WebSocketMsg(text));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close so the handshake completes, onClosed runs and status 0 is
        // published.
        webSocket.close(code, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        RxBus.get().send(new AWEvent.WebSocketStatus(0));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failed connect or a dropped link ends here without onClosed, so this path must report
        // status 0 too.
        RxBus.get().send(new AWEvent.WebSocketStatus(0));
    }
}
