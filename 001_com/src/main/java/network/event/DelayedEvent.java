/*
 * Contract for a scheduled callback: when it runs, what runs, and cancelling it.
 */
package network.event;

/**
 * 延时事件定义
 */
public interface DelayedEvent {

    long getTime();

    Runnable getCall();

    void cancel();
}
