// Stand-in for XSnow's IEvent: marks what can be posted on the bus.
package com.vise.xsnow.event;

public interface IEvent {
}
