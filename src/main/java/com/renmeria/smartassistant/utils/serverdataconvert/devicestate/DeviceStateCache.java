/*
 * Keeps the latest pushed state of each sub device in one shared concurrent map keyed
 * "deviceId/subDeviceId". A second push for the same pair replaces the first, so "dev1/sub2"
 * always holds the newest state.
 */
package com.renmeria.smartassistant.utils.serverdataconvert.devicestate;

import com.renmeria.smartassistant.awbean.AWPushDevStatus;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 子设备状态缓存
 */
public class DeviceStateCache {
    private static final DeviceStateCache INSTANCE = new DeviceStateCache();
    private final Map<String, AWPushDevStatus> subStates = new ConcurrentHashMap<>();

    public static DeviceStateCache getInstance() {
        return INSTANCE;
    }

    /**
     * 保存推送的子设备状态，并发出保存的状态
     */
    public Observable<AWPushDevStatus> updateWebSocketSubState(AWPushDevStatus status) {
        // Deferred: nothing is stored until the returned Observable is subscribed, and each
        // subscription stores the status again.
        return Observable.fromCallable(() -> {
            subStates.put(status.deviceId + "/" + status.subDeviceId, status);
            return status;
        });
    }
}
