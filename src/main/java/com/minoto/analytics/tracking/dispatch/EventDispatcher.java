/*
 * Turns one event into a flat string map and uploads it off the calling thread. dispatch copies
 * the non-empty common fields and any extra parameters into a new map, then queues a task on a
 * shared pool. The task posts the map through EventLogger and logs any exception instead of
 * letting it escape. getInstance lazily creates one shared dispatcher.
 */
package com.minoto.analytics.tracking.dispatch;

import android.text.TextUtils;

import com.minoto.analytics.tracking.events.EventParams;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.network.service.EventLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EventDispatcher {

    private static EventDispatcher instance;

    // 获取CPU个数
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // 线程池核心池数量
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    // 线程池最大线程数量
    private final static int MAX_POOL_SIZE = CPU_COUNT + 1;
    // 线程最大空闲存活时间，单位秒
    private final static long KEEP_ALIVE = 1L;
    // 任务等待队列-128容量
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
    // 创建一个新线程
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable task) {
            return new Thread(task, "ArtisanTask #" + threadCount.getAndIncrement());
        }
    };

    /**
     * Core and maximum sizes are both the CPU count plus one, for example 5 threads on a 4-core
     * device. When every thread is busy and 128 tasks are already waiting, DiscardOldestPolicy
     * drops the oldest waiting event to make room, so bursts can lose events without any error.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }

        return instance;
    }

    public void dispatch(String eventName, final EventParams params, Map<String, String> extParams) {
        final Map<String, String> payload = new HashMap<>();

        putIfNotEmpty(payload, "eventName", eventName);
        // The timestamp is taken here, on the caller's thread, and not when the upload later runs.
        putIfNotEmpty(payload, "eventTimeStamp", System.currentTimeMillis() + "");
        putIfNotEmpty(payload, "clientId", params.clientId);
        putIfNotEmpty(payload, "clientVersion", params.clientVersion);
        putIfNotEmpty(payload, "deviceId", params.deviceId);
        putIfNotEmpty(payload, "deviceModel", params.deviceModel);
        putIfNotEmpty(payload, "platform", params.platform);
        putIfNotEmpty(payload, "platformVersion", params.platformVersion);
        putIfNotEmpty(payload, "userId", params.userId);
        putIfNotEmpty(payload, "channel", params.channel);
        // Extra parameters go in last. Their eventParameterN keys never overlap the fixed keys
        // above.
        if (extParams != null) {
            payload.putAll(extParams);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                sendEvent(payload);
            }
        };
        executor.execute(task);
    }

    /**
     * Empty or null values are left out of the map rather than sent as empty strings.
     */
    private void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private void sendEvent(Map<String, String> eventParams) {
        try {
            new EventLogger(eventParams).sync();
        } catch (Exception ex) {
            ErrorLogger.log("As-Statistic", ex);
        }
    }
}
