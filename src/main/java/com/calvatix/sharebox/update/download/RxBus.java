/*
 * Process-wide event bus: post pushes any object into one serialized PublishSubject, and
 * toObservable or subscribe hand listeners a Flowable filtered to one class. Listeners only
 * receive events posted after they subscribe. addSubscription and unSubscribe group Disposables by
 * the owning object's class name, so an owner can drop all of its subscriptions in one call.
 */
package com.calvatix.sharebox.update.download;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.HashMap;

public class RxBus {
    // 主题
    private final Subject<Object> subject;
    /**
     * volatile together with the second null check inside the synchronized block lets only one
     * instance be created when threads race on first use.
     */
    private static volatile RxBus instance;
    private HashMap<String, CompositeDisposable> subscriptionsMap;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public RxBus() {
        // toSerialized lets post be called from several threads while subscribers still get onNext
        // calls one at a time.
        subject = PublishSubject.create().toSerialized();
    }

    public void addSubscription(Object o, Disposable subscription) {
        if (subscriptionsMap == null) {
            subscriptionsMap = new HashMap<>();
        }
        // Keyed by class name, so two live instances of the same class share one group, and
        // unSubscribe from either disposes both.
        String key = o.getClass().getName();
        if (subscriptionsMap.get(key) != null) {
            subscriptionsMap.get(key).add(subscription);
        } else {
            CompositeDisposable disposables = new CompositeDisposable();
            disposables.add(subscription);
            subscriptionsMap.put(key, disposables);
        }
    }

    public <T> Disposable subscribe(final Class<T> type, Consumer<T> next, Consumer<Throwable> error) {
        return toObservable(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, error);
    }

    /**
     * BUFFER keeps every event for a slow subscriber instead of dropping any; ofType also passes
     * subclasses of type.
     */
    public <T> Flowable<T> toObservable(final Class<T> type) {
        return subject
                .toFlowable(BackpressureStrategy.BUFFER)
                .ofType(type);
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }

    public void post(Object o) {
        subject.onNext(o);
    }

    public void unSubscribe(Object o) {
        if (subscriptionsMap == null) {
            return;
        }
        String key = o.getClass().getName();
        if (!subscriptionsMap.containsKey(key)) {
            return;
        }
        if (subscriptionsMap.get(key) != null) {
            subscriptionsMap.get(key).dispose();
        }
        subscriptionsMap.remove(key);
    }
}
