/*
 * Drives AWService under Robolectric against a VendorCloud peer seeded with dev1 (sub1, sub2) and
 * dev2 with no subs. Io work runs inline and computation timers run on a TestScheduler, so
 * heartbeats fire only when the test advances the clock. Every RxBus event, plus what reaches the
 * Networking and update_sub_dev EventBus tags, lands in events. The helpers count these events to
 * wait for logins, server replies and socket status changes.
 */
package com.renmeria.smartassistant.app;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.renmeria.smartassistant.awbean.AWEvent;
import com.renmeria.smartassistant.awbean.AWPushDevStatus;
import com.renmeria.smartassistant.di.module.entity.WrapperRspEntityTest;
import com.renmeria.smartassistant.rx.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import vendorcloud.VendorCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vendorcloud.VendorCloud.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AWServiceTest {
    private final TestScheduler clock = new TestScheduler();
    /** What RxBus and the EventBus tags carried, after AWService has seen it. */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Application app;
    private VendorCloud cloud;
    private ServiceController<AWService> service;
    private Disposable watch;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs io-scheduled work on the calling thread, so subOnIO chains complete
        // inside the call that starts them.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Timers on the computation scheduler, such as the heartbeat, move only when
        // clock.advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Map<String, List<String>> devices = new LinkedHashMap<>();
        devices.put("dev1", Arrays.asList("sub1", "sub2"));
        devices.put("dev2", new ArrayList<>());
        cloud = new VendorCloud(devices, null);
        app = RuntimeEnvironment.getApplication();
        // Login sends this name as its uid, and it is read again at each login, as the later
        // switch to bob shows.
        saveUsername("alice");
        // App.onCreate has already queued AWService through startService; building it from that
        // intent runs its onCreate as the system would.
        service = Robolectric.buildService(AWService.class, shadowOf(app).getNextStartedService()).create();
        // Records both the events the test sends and those that AWService and WebSocketClient
        // emit.
        watch = RxBus.get().toObservable(Object.class).subscribe(events::add);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.close();
        // Waits until closed statuses catch up with opened ones; after two opens, two closes are
        // needed.
        waitUntil(() -> statuses(0) >= statuses(1));
        watch.dispose();
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
    }

    /**
     * Receives the scan replies, each a wrapper whose data holds a sub-device list.
     */
    @Subscriber(tag = "Networking")
    private void onNetworking(WrapperRspEntityTest<?> response) {
        events.add(response);
    }

    @Subscriber(tag = "update_sub_dev")
    private void onSubDevice(AWPushDevStatus status) {
        events.add(status);
    }

    private void saveUsername(String name) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", name).commit();
    }

    private void network(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Runs the queued broadcast now, so the service's receiver has seen the network change by
        // the time network returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends on RxBus and waits until AWService, subscribed before this test's watch, has taken it. */
    private void send(Object event) throws InterruptedException {
        RxBus.get().send(event);
        waitUntil(() -> events.contains(event));
    }

    private long statuses(int status) {
        return events.stream().filter(e -> e instanceof AWEvent.WebSocketStatus && ((AWEvent.WebSocketStatus) e).status == status).count();
    }

    private long replies(String action) {
        // Counts server messages whose JSON carries that action; "not json" never matches.
        return events.stream().filter(e -> e instanceof AWEvent.WebSocketMsg
                && ((AWEvent.WebSocketMsg) e).msg.contains("\"action\":\"" + action + "\"")).count();
    }

    private void logIn() throws InterruptedException {
        network(true);
        send(new AWEvent.Login(true));
        // Requires both the connected broadcast and Login(true), then waits for the server's Login
        // reply.
        waitUntil(() -> replies("Login") == 1);
    }

    private String uid(JsonObject login) {
        return login.getAsJsonObject("data").get("uid").getAsString();
    }

    @Test
    public void logsInOnlyWithNetworkAndHttpLogin() throws Exception {
        // Without a network event nothing is sent, so the server sees no request.
        send(new AWEvent.Login(true));
        assertEquals(0, cloud.server.getRequestCount());

        network(true);
        assertTrue(events.stream().anyMatch(e -> e instanceof AWEvent.NetworkState && ((AWEvent.NetworkState) e).isConnected));
        waitUntil(() -> cloud.received("Login").size() == 1);
        // The first request is the websocket upgrade GET.
        assertEquals("GET http://websock.vendor.example:1800/ HTTP/1.1", cloud.server.takeRequest().getRequestLine());
        assertEquals("alice", uid(cloud.received("Login").get(0)));

        // After Login(false), a repeated connected broadcast alone does not log in; only
        // Login(true) with the new name does, making exactly two logins in all.
        send(new AWEvent.Login(false));
        network(true);
        saveUsername("bob");
        send(new AWEvent.Login(true));
        waitUntil(() -> cloud.received("Login").size() >= 2);
        assertEquals("bob", uid(cloud.received("Login").get(1)));
        assertEquals(2, cloud.received("Login").size());
    }

    @Test
    public void loginReplyBindsTheAccountsDevicesAndAFailedListWaitsForTheNextLogin() throws Exception {
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Collects errors that no subscriber took, so a failed device-list request must not
        // surface here.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // The first device list fails, so binding waits until the next Login event.
        cloud.devicePageFails = true;
        logIn();
        waitUntil(() -> cloud.received("DevicePageV2").size() == 1);
        cloud.devicePageFails = false;
        send(new AWEvent.Login(true));
        waitUntil(() -> !cloud.received("BindingDevice").isEmpty());
        assertEquals(new ArrayList<>(), undelivered);
        assertEquals(-1, cloud.received("DevicePageV2").get(0).getAsJsonObject("data").get("pid").getAsInt());
        // The ids are bound as one comma-joined string, in list order.
        assertEquals("dev1,dev2", cloud.received("BindingDevice").get(0).getAsJsonObject("data").get("DeviceID").getAsString());
        assertEquals(new HashSet<>(Arrays.asList("dev1", "dev2")), cloud.boundIds);
    }

    @Test
    public void heartbeatPingsReconnectsAndCloses() throws Exception {
        logIn();
        // Each 30 s of clock time sends one Ping while the server keeps answering.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitUntil(() -> replies("Ping") == 1);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitUntil(() -> replies("Ping") == 2);
        assertEquals(1, cloud.received("Login").size());

        // With pings unanswered, the next tick sends a third Ping and the following tick logs in
        // again instead of sending a fourth.
        cloud.answerPing = false;
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitUntil(() -> cloud.received("Ping").size() == 3);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitUntil(() -> cloud.received("Login").size() == 2);
        assertEquals(3, cloud.received("Ping").size());

        // After Login(false), the next tick ends with exactly one closed status.
        send(new AWEvent.Login(false));
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitUntil(() -> statuses(0) == 1);
        // One device list request per Login reply.
        assertEquals(2, cloud.received("DevicePageV2").size());
    }

    @Test
    public void scanPostsTheNetworkingReply() throws Exception {
        logIn();
        // Both ids are answered, and every wrapper reaching the Networking tag must hold sub1 and
        // sub2, with at least one arriving.
        EventBus.getDefault().post("unknown", "scan_sub_device");
        EventBus.getDefault().post("dev1", "scan_sub_device");
        waitUntil(() -> replies("Networking") == 2);
        List<Object> results = events.stream().filter(e -> e instanceof WrapperRspEntityTest).collect(Collectors.toList());
        assertFalse(results.isEmpty());
        for (Object result : results) {
            assertEquals(Arrays.asList("sub1", "sub2"), ((WrapperRspEntityTest<?>) result).data);
        }
    }

    @Test
    public void statusPushReachesUpdateSubDevAfterAMessageThatIsNotJson() throws Exception {
        logIn();
        // A message that is not JSON must not stop later pushes from being handled.
        send(new AWEvent.WebSocketMsg("not json"));
        cloud.pushStatus("dev1", "sub2", "on");
        waitUntil(() -> events.stream().anyMatch(e -> e instanceof AWPushDevStatus));
        AWPushDevStatus status = (AWPushDevStatus) events.stream().filter(e -> e instanceof AWPushDevStatus).findFirst().get();
        assertEquals("dev1", status.deviceId);
        assertEquals("sub2", status.subDeviceId);
        assertEquals("on", status.state);
    }

    @Test
    public void disconnectDropsTheClientAndTheNextLoginOpensANewOne() throws Exception {
        logIn();
        // A drop by the server reports status 0; the next Login opens a second socket and logs in
        // again.
        cloud.disconnect();
        waitUntil(() -> statuses(0) == 1);
        send(new AWEvent.Login(true));
        waitUntil(() -> statuses(1) == 2 && cloud.received("Login").size() == 2);
    }
}
