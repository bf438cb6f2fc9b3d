/*
 * Android background service that keeps a websocket session to the server and hands its messages
 * out to the app. Network broadcasts, HTTP login events and websocket status events update shared
 * flags. login() connects and sends a Login message only when both HTTP login and the network are
 * up. A successful Login reply starts a 30-second Ping timer and sends a device list request; the
 * ids in the answer go back over the socket as a binding. Replies to Networking and Status
 * messages are passed on through EventBus.
 */
package com.renmeria.smartassistant.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.renmeria.smartassistant.awbean.AWDevice;
import com.renmeria.smartassistant.awbean.AWEvent;
import com.renmeria.smartassistant.awbean.AWPushDevStatus;
import com.renmeria.smartassistant.di.module.entity.WrapperRspEntityTest;
import com.renmeria.smartassistant.global.GlobalAddress;
import com.renmeria.smartassistant.net.AWApi;
import com.renmeria.smartassistant.net.RequestBuilder;
import com.renmeria.smartassistant.net.WebSocketClient;
import com.renmeria.smartassistant.rx.RxBus;
import com.renmeria.smartassistant.utils.RxGenericOnError;
import com.renmeria.smartassistant.utils.SPUtils;
import com.renmeria.smartassistant.utils.serverdataconvert.devicestate.DeviceStateCache;
import com.google.gson.Gson;
import com.jess.arms.base.BaseService;
import com.superlog.SLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AWService extends BaseService {
  /**
   * Tracks connectivity and tries a websocket login each time the network comes up.
   */
  private BroadcastReceiver netReceiver;
  private boolean isNetworkConnected;
  private boolean isLoginHttp;//是否登录http
  private boolean isLoginWebSocket;//是否登录websocket
  private WebSocketClient client;
  private RequestBody body;
  private ArrayList<AWDevice> devices;
  private String heartBeatStr;
  /**
   * True from a Ping send until the Ping reply comes back. The heartbeat timer reads it to spot an
   * unanswered Ping.
   */
  private boolean heartBeatIng;
  private boolean isInitHeartBeat;//用来判断是否启动了心跳任务
  public static final String LOGIN = "Login";
  public static final String ACTION_NETWORKING = "Networking";
  private Gson gson;
  private Disposable recvWebsocketDisposable;
  private Disposable bindDisposable;

  public AWService() {
    // Built once and reused for every device list request.
    body = new RequestBuilder("DevicePageV2").putPage().putData("pid",-1).putData("type",-1).build();

    heartBeatStr = new RequestBuilder("Ping").toString();
    gson = new Gson();
    netReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Broadcasts with no network info extra are ignored and leave the flags as they are.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
          isNetworkConnected = networkInfo.isConnected();
          RxBus.get().send(new AWEvent.NetworkState(isNetworkConnected));
          SLog.i("network state isConnected: " + networkInfo.isConnected());

          if (isNetworkConnected) {
            login();
          }
        }
      }
    };

  }

  @Override
  public void init() {
    // Listens for connectivity and for both Wi-Fi broadcasts; any of them may carry the network
    // info read above.
    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    registerReceiver(netReceiver, intentFilter);

//    接收websocket消息
     recvWebSocketMessage();
//    监听websocket状态变化
    listenerWebSocketStatus();
//   登录,连接websocket
    loginWebSocket();
//   发现手机绑定设备到服务器
    bindDevToServer();
  }

  /**
   * 发送心跳包
   */
  private synchronized void sendHeartBeat() {
    // Only the first Login reply starts the timer; later logins reuse it.
    if (!isInitHeartBeat) {
      isInitHeartBeat = true;
      Disposable d = Observable.interval(30, TimeUnit.SECONDS)
              .compose(RxBus.subOnIO())
              .subscribe(aLong -> {
                // Each tick does one of three things. After an HTTP logout it closes the socket.
                // When logged in with no Ping pending, it sends one. Otherwise it logs in again,
                // which includes the case of a Ping still unanswered 30 seconds later.
                // Read once: the disconnect handler may null the field on another thread.
                WebSocketClient c = client;
                if (!isLoginHttp) {
                  if (isLoginWebSocket && c != null) {
                    c.close();
                  }
                } else if (isLoginWebSocket && !heartBeatIng) {
                  if (c != null) {
                    // The send result is stored, so a failed send leaves the flag false and the
                    // next tick tries again.
                    heartBeatIng = c.send(heartBeatStr);
                  }
                } else {
                  login();
                }
              });
      addDispose(d);
    }
  }

  /**
   * 是否登录
   */
  private void loginWebSocket() {
    Disposable d = RxBus.get().toObservable(AWEvent.Login.class)
            .compose(RxBus.subOnIO())
            .subscribe(entity -> {
              // A logout event also lands here; login() then returns early, and the timer closes
              // the socket.
              isLoginHttp = entity.isLogined;
              login();
            });
    addDispose(d);
  }

  /**
   * 登录服务器
   */

  private synchronized void login() {

    // Both conditions are needed; each of the network receiver and the Login event calls this, so
    // the second one to become true does the login.
    if (!(isLoginHttp && isNetworkConnected)) return;
    SLog.i("login to websocket ");

    // 初次连接
    WebSocketClient c = client;
    // The client is created lazily. The status listener nulls it on disconnect, so the next login
    // builds a new one.
    if (c == null) {
      c = client = new WebSocketClient(GlobalAddress.getWebSocketAddress() + ":" + GlobalAddress.getWebSocketPort());
    }

    String str = new RequestBuilder(LOGIN)
            .putData("uid", SPUtils.getString("username"))
            .toString();
    c.send(str);
  }

  /**
   * 绑定设备到服务器. Each call replaces the previous subscription, so one bind event makes one
   * device list request.
   */
  private void bindDevToServer() {
    if (bindDisposable != null) {
      bindDisposable.dispose();
    }
    bindDisposable = RxBus.get().toObservable(AWEvent.BindDevToServer.class)
            .flatMap(bindDevToServer -> AWApi.getAPI().getDeviceList(body)
                    .compose(RxBus.subOnIO()))
            .subscribe(entity -> {
              if (entity.isOk()) {
                StringBuilder sb = new StringBuilder();
                this.devices = entity.data.list;
                // The ids are joined with commas: devices A and B give "A,B". An empty list gives
                // an empty string.
                for (AWDevice device : this.devices) {
                  sb.append(device.deviceId).append(",");
                }
                if (sb.length() > 0) {
                  sb.deleteCharAt(sb.lastIndexOf(","));
                }
                String str = new RequestBuilder("BindingDevice")
                        .putData("DeviceID", sb.toString())
                        .toString();
                // With no client (after a disconnect) the binding message is not sent.
                WebSocketClient c = client;
                if (c != null) {
                  SLog.e("绑定[ %s ]到websocket服务器", sb.toString());
                  c.send(str);
                }
              }

            }, RxGenericOnError::printError);
  }

  //扫描子设备
  @Subscriber(tag = "scan_sub_device")
  private void scanSubDev(String id) {

    // Takes a device id from EventBus tag "scan_sub_device" and asks the server to scan for its
    // sub-devices. It does nothing while disconnected.
    WebSocketClient c = client;
    if (c != null) {
      String str = new RequestBuilder("Networking")
              .putData("DeviceID", id)
              .toString();
      c.send(str);
    }
  }

  /**
   * 接收websocket消息
   */
  private void recvWebSocketMessage() {
    recvWebsocketDisposable = RxBus.get().toObservable(AWEvent.WebSocketMsg.class)
            .compose(RxBus.subOnIO())
            .subscribe(webSocketMsg -> {
              String json = webSocketMsg.msg;
              try {
                // A message that is not JSON, or whose handling throws, is printed and skipped, so
                // the subscription goes on with the next message.
                JSONObject jo = new JSONObject(json);
                String action = jo.optString("action");
                int status = jo.optInt("status");
                if (action.equals("Ping")) {
                  SLog.i("Ping ");
                  // The Ping reply clears the pending flag, so the next tick sends a new Ping and
                  // does not log in again.
                  heartBeatIng = false;
                } else {
                  SLog.i("websocket >> " + json);
                }

                if (action.equals(LOGIN)) {
                  sendHeartBeat();
                  // The bind subscription is renewed before the event is posted, so the event is
                  // seen and gives one request.
                  bindDevToServer();
                  RxBus.get().send(new AWEvent.BindDevToServer());
                  // Status 1 marks the websocket session as logged in, which lets the timer send
                  // Pings.
                  isLoginWebSocket = status == 1;
                } else if (action.equals("BindingDevice")) {
                  // 绑定结果不做处理
                } else if (action.equals(ACTION_NETWORKING) && jo.optString("code").equals("Success")) {
                  // A successful Networking reply is parsed whole and posted under EventBus tag
                  // "Networking".
                  WrapperRspEntityTest list = gson.fromJson(json.trim(), WrapperRspEntityTest.class);
                  EventBus.getDefault().post(list,"Networking");
                } else if (action.equals("Status") && status == 1) {
                  try {
                    // A device status push updates the cache, and its result is posted under tag
                    // "update_sub_dev". Parse failures are logged here.
                    AWPushDevStatus devStatus = gson.fromJson(json, AWPushDevStatus.class);
                    DeviceStateCache.getInstance().updateWebSocketSubState(devStatus).subscribe(
                            s -> {
                              EventBus.getDefault().post(s, "update_sub_dev");
                            },
                            RxGenericOnError::printError);
                  } catch (Exception e) {
                    e.printStackTrace();
                    SLog.w(e.toString());
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }, Throwable::printStackTrace);
    addDispose(recvWebsocketDisposable);
  }


  @Override
  public void onDestroy() {
    unregisterReceiver(netReceiver);
    // bindDisposable is not passed to addDispose, so it is disposed here by hand.
    bindDisposable.dispose();
    super.onDestroy();
  }

  /**
   * websocket 状态变化处理
   */
  private void listenerWebSocketStatus() {
    Disposable d = RxBus.get().toObservable(AWEvent.WebSocketStatus.class)
            .filter(webSocketStatus -> webSocketStatus.status == 0)
            .subscribe(webSocketStatus -> {
              isLoginWebSocket = false;
              client = null;
              SLog.i("websocket 断开了。");
            });
    addDispose(d);
  }


}
