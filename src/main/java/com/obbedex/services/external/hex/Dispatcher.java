/*
 * Contract only: subscribers are added by register and removed by unregister, and post delivers
 * events to them.
 */
package com.obbedex.services.external.hex;

/**
 * 事件总线：注册对象的 @Subscribe 方法接收 post 的事件。
 */
public interface Dispatcher {

    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
