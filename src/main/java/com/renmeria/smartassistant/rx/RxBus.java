/*
 * Process-wide event bus. send pushes any object into one serialized PublishSubject, and
 * toObservable gives a subscriber only the events of the requested type. A subscriber sees only
 * events sent after it subscribes, because nothing is replayed.
 */
package com.renmeria.smartassistant.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 应用内的事件总线，可在多个线程发送
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus get() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType filters by instanceof, so asking for Object.class receives every event.
        return bus.ofType(eventType);
    }

    /**
     * 在io线程订阅
     */
    public static <T> ObservableTransformer<T, T> subOnIO() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }
}
