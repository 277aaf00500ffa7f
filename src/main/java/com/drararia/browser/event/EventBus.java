/*
 * Process-wide publish-subscribe bus that finds handlers by reflection. Objects register under
 * their class's simple name. post scans each registered object's methods, including private and
 * inherited ones, for a @Subscribe with a matching eventName. Each match runs either on the
 * main-thread Handler or on a single-thread executor, receiving the posted params as its varargs
 * array.
 */
package com.drararia.browser.event;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 事件接口, 使用接口来实现发布订阅的模式来支持解耦合
 * 内部实现为发布订阅的Pattern
 */
public class EventBus {
    private final static String TAG = EventBus.class.getSimpleName();
    public static boolean enabled = false;
    // Unique事件接收者清单
    private ConcurrentHashMap<String, Object> receivers = new ConcurrentHashMap<>();
    // 主线程Handler
    private Handler mainHandler = new Handler();
    // 对外执行器
    public ThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    // EventBus instance
    private static EventBus instance;

    /**
     * Singleton instance
     */
    public static synchronized EventBus getInstance() {
        // Lazy creation under the class lock; the first call needs a Looper thread because the
        // Handler field binds to the calling thread's Looper.
        if (instance == null) {
            instance = new EventBus();
        }

        return instance;
    }

    /**
     * 私有的构造函数
     */
    private EventBus() {

    }

    /**
     * 动态注册, 如果activity里面有订阅者的话
     */
    public void register(@NonNull Object obj) {
        // Keyed by simple class name, so a second instance of the same class replaces the first.
        String key = obj.getClass().getSimpleName();
        receivers.put(key, obj);
    }

    /**
     * 动态注销, 如果activity里面有订阅者的话
     */
    public void unregister(Object obj) {
        // Removes whatever object holds this class name, not necessarily obj itself.
        String key = obj.getClass().getSimpleName();
        receivers.remove(key);
    }

    /**
     * 派发事件, 通知各个事件接收者
     */
    public void post(String eventName, Boolean isPostOnUiThread, @NonNull Object... params) {
        for (Map.Entry<String, Object> item : receivers.entrySet()) {
            Object object = item.getValue();
            List<Method> methods = new ArrayList<>();
            // Walks up to Object so superclass handlers are found too; getDeclaredMethods includes
            // private methods.
            for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
                methods.addAll(Arrays.asList(cls.getDeclaredMethods()));
            }
            for (Method method : methods) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null) continue;
                // Names match case-insensitively; one object with several matching methods gets
                // each invoked.
                if (subscribe.eventName().equalsIgnoreCase(eventName)) {
                    method.setAccessible(true);
                    Invoker invoker = new Invoker(object, method, params);

                    if (isPostOnUiThread) {
                        mainHandler.post(invoker);
                    } else {
                        // The executor has one thread, so background handlers run one at a time in
                        // posting order.
                        executor.execute(invoker);
                    }
                }
            }
        }
    }

    /**
     * In order to asynchronous dispatch the event
     */
    class Invoker implements Runnable {
        Method method;
        Object target;
        Object[] args;

        public Invoker(Object target, Method method, Object[] args) {
            this.target = target;
            this.method = method;
            this.args = args;
        }

        @Override
        public void run() {
            try {
                // Wrapping args in a one-element array passes it as the single Object...
                // parameter; handler exceptions are caught and only printed.
                method.invoke(target, new Object[] {args});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
