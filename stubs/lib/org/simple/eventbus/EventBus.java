// Stand-in for AndroidEventBus (org.simple:androideventbus, served by no registry here): post hands
// the event, on the caller's thread, to each registered @Subscriber method of that tag whose one
// parameter takes it.
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Unlike AndroidEventBus, whose subscribers run on the main thread unless their mode says
     * otherwise, this stub calls every matching method at once on the posting thread.
     */
    public void post(Object event, String tag) {
        for (Object subscriber : subscribers) {
            for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    Class<?>[] types = method.getParameterTypes();
                    if (annotation != null && annotation.tag().equals(tag) && types.length == 1
                            && types[0].isInstance(event)) {
                        method.setAccessible(true);
                        try {
                            method.invoke(subscriber, event);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }
}
