package com.ralnevio.documentreader.api;

import com.ralnevio.common.http.RequestResponseData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Holds, per call hash, the latch a waiting core thread sleeps on and the answer that releases it.
 * Used from the core, HTTP and UI threads.
 */
class SyncManager {

    private static final SyncManager instance = new SyncManager();

    private final Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    private final Map<String, RequestResponseData> responses = new ConcurrentHashMap<>();

    static SyncManager getInstance() {
        return instance;
    }

    void addResponseCountDownLatch(CountDownLatch latch, String hash) {
        latches.put(hash, latch);
        responses.put(hash, new RequestResponseData());
    }

    /**
     * Never null: an unknown hash gets a fresh entry.
     */
    RequestResponseData getResponseData(String hash) {
        return responses.computeIfAbsent(hash, key -> new RequestResponseData());
    }

    CountDownLatch getCountDownLatch(String hash) {
        return latches.computeIfAbsent(hash, key -> new CountDownLatch(1));
    }

    void removeResponseData(String hash) {
        responses.remove(hash);
    }

    void removeResponseCountDownLatch(String hash) {
        latches.remove(hash);
    }

    /**
     * Releases every waiting core thread, then forgets all entries.
     */
    void clearData() {
        for (CountDownLatch latch : latches.values()) {
            latch.countDown();
        }
        latches.clear();
        responses.clear();
    }
}
