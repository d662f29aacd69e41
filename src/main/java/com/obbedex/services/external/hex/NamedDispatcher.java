/*
 * Delivers posted events to registered subscribers by matching a @Subscribe value against the
 * event's class name. post calls deliver directly on the thread whose id was given as
 * mainThreadId, and otherwise queues it on the main looper. deliver copies the subscriber list
 * under the lock, then calls each public one-argument method whose annotation value equals the
 * event's simple class name minus a trailing "Event" and whose parameter type accepts the event.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Dispatcher with a name. An event posted on the main thread is delivered at once; one posted on
 * another thread is delivered on the main thread.
 */
public class NamedDispatcher implements Dispatcher {

    private final String name;

    private final long mainThreadId;

    private final List<Object> subscribers = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NamedDispatcher(String name, long mainThreadId) {
        this.name = name;
        this.mainThreadId = mainThreadId;
    }

    @Override
    public synchronized void register(Object subscriber) {
        // Null subscribers and subscribers already registered are ignored, so each subscriber gets
        // an event once per matching method.
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    @Override
    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        if (Thread.currentThread().getId() == mainThreadId) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        // For example, PaTokenInvalidEvent is matched by the value "PaTokenInvalid". A class whose
        // name does not end in Event keeps its full simple name.
        String eventName = event.getClass().getSimpleName();
        if (eventName.endsWith("Event")) {
            eventName = eventName.substring(0, eventName.length() - "Event".length());
        }
        List<Object> targets;
        synchronized (this) {
            // Copying under the lock lets handlers register or unregister while an event is being
            // delivered without breaking the loop. Such changes take effect from the next post.
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            // getMethods lists only public methods, inherited ones included, so a private or
            // protected handler is never called.
            for (Method method : target.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                Class<?>[] params = method.getParameterTypes();
                if (subscribe != null && eventName.equals(subscribe.value()) && params.length == 1
                        && params[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (Exception e) {
                        Logger.error(name + " deliver " + eventName + " fail: " + e);
                    }
                }
            }
        }
    }
}
