// Stand-in for XSnow's IBus: the event bus BusManager hands out.
package com.vise.xsnow.event;

public interface IBus {
    /** Subscribes the object's @Subscribe methods; an object without any is accepted. */
    void register(Object subscriber);

    /** Delivers the event, on the main looper, to each @Subscribe method whose parameter type accepts it. */
    void post(IEvent event);
}
