package com.drarezo.imfile;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** The file SDK's events (IMFileEvent), to whoever listens at the time, on the thread they are posted. */
public final class RxFileBus {

    private static final RxFileBus DEFAULT = new RxFileBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxFileBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
