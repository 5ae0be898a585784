// Stand-in for XSnow's BusManager: one reflective event bus delivering on the main looper.
package com.vise.xsnow.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BusManager {
    private static IBus bus;

    public static synchronized IBus getBus() {
        if (bus == null) bus = new MainThreadBus();
        return bus;
    }

    private static final class MainThreadBus implements IBus {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Object> subscribers = new ArrayList<>();
        private final List<Method> methods = new ArrayList<>();

        @Override
        public synchronized void register(Object subscriber) {
            if (subscribers.contains(subscriber)) return;
            for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                        m.setAccessible(true);
                        subscribers.add(subscriber);
                        methods.add(m);
                    }
                }
            }
        }

        @Override
        public synchronized void post(final IEvent event) {
            for (int i = 0; i < methods.size(); i++) {
                final Object target = subscribers.get(i);
                final Method m = methods.get(i);
                if (!m.getParameterTypes()[0].isInstance(event)) continue;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            m.invoke(target, event);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }
}
