// Stand-in for the vendor's cloud, a server that commands devices and is not rebuilt here. One
// loopback MockWebServer that the app reaches through the JVM's proxy setting, with no change to the
// addresses in the code: it answers the websocket actions (Login, Ping, BindingDevice, Networking),
// pushes a Status when its caller asks, answers the DevicePageV2 POST and serves files for GET.
// Its devices and files come from its caller; what it receives is kept for its caller to read.
package vendorcloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class VendorCloud extends Dispatcher implements Closeable {
    public final MockWebServer server = new MockWebServer();
    /** Websocket texts and HTTP POST bodies, in the order they came. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    public final Set<String> boundIds = ConcurrentHashMap.newKeySet();
    public volatile boolean answerPing = true;
    /** When set, DevicePageV2 is answered with a server error. */
    public volatile boolean devicePageFails;
    private final Map<String, List<String>> devices;
    private final File files;
    private final Gson gson = new Gson();
    private volatile WebSocket socket;

    /** devices: each device id with its sub-device ids, in page order; files: the folder GET serves. */
    public VendorCloud(Map<String, List<String>> devices, File files) throws IOException {
        this.devices = devices;
        this.files = files;
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public List<JsonObject> received(String action) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject json : received) {
            if (action.equals(json.get("action").getAsString())) {
                found.add(json);
            }
        }
        return found;
    }

    public void pushStatus(String deviceId, String subDeviceId, String state) {
        Map<String, Object> push = reply("Status", "status", 1);
        push.put("deviceId", deviceId);
        push.put("subDeviceId", subDeviceId);
        push.put("state", state);
        socket.send(gson.toJson(push));
    }

    public void disconnect() {
        socket.close(1000, "bye");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(listener);
        }
        if ("POST".equals(request.getMethod())) {
            JsonObject json = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
            received.add(json);
            if (!"DevicePageV2".equals(json.get("action").getAsString())) {
                return new MockResponse().setResponseCode(404);
            }
            return devicePageFails ? new MockResponse().setResponseCode(500)
                    : new MockResponse().setBody(gson.toJson(devicePage(json.getAsJsonObject("data"))));
        }
        File file = new File(files, HttpUrl.get(request.getRequestLine().split(" ")[1]).encodedPath());
        try {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

    private Map<String, Object> devicePage(JsonObject data) {
        JsonObject page = data.getAsJsonObject("page");
        int size = page.get("pageSize").getAsInt();
        List<String> ids = new ArrayList<>(devices.keySet());
        int from = Math.min(ids.size(), (page.get("pageNum").getAsInt() - 1) * size);
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ids.subList(from, Math.min(ids.size(), from + size))) {
            list.add(Collections.singletonMap("deviceId", id));
        }
        return reply("DevicePageV2", "data", Collections.singletonMap("list", list));
    }

    private static Map<String, Object> reply(String action, String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("action", action);
        reply.put("code", "Success");
        reply.put(key, value);
        return reply;
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject json = gson.fromJson(text, JsonObject.class);
            received.add(json);
            String action = json.get("action").getAsString();
            JsonObject data = json.has("data") ? json.getAsJsonObject("data") : new JsonObject();
            Map<String, Object> answer;
            if (action.equals("Login")) {
                answer = reply(action, "status", data.has("uid") && !data.get("uid").getAsString().isEmpty() ? 1 : 0);
            } else if (action.equals("Ping") && answerPing) {
                answer = reply(action, "status", 1);
            } else if (action.equals("BindingDevice")) {
                boundIds.addAll(Arrays.asList(data.get("DeviceID").getAsString().split(",")));
                answer = reply(action, "status", 1);
            } else if (action.equals("Networking")) {
                List<String> subDevices = devices.get(data.get("DeviceID").getAsString());
                answer = reply(action, "data", subDevices);
                if (subDevices == null) {
                    answer.put("code", "DeviceNotFound");
                }
            } else {
                return;
            }
            webSocket.send(gson.toJson(answer));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }
    };

    /** Waits up to ten seconds for what the app does on its own threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
