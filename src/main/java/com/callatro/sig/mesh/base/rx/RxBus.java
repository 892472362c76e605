/*
 * Delivers posted objects to listeners grouped by a tag. Each register call creates a new
 * PublishSubject and appends it to the list kept for that tag in a shared map. post pushes content
 * to every subject in the tag's list, and unregister removes one subject and drops the tag once
 * its list is empty. Callers reach the single bus only through getInstance, which creates it on
 * first use.
 */
package com.callatro.sig.mesh.base.rx;

import android.support.annotation.NonNull;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {
    private static RxBus instance;
    private ConcurrentHashMap<Object, List<rx.subjects.Subject>> subjectMap = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from replacing a bus another thread has just created.
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    private RxBus() {
    }

    public <T> Observable<T> register(@NonNull Object tag) {
        List<rx.subjects.Subject> subjectList = subjectMap.get(tag);
        if (subjectList == null) {
            subjectList = new ArrayList<>();
            subjectMap.put(tag, subjectList);
        }

        rx.subjects.PublishSubject<T> subject;
        subjectList.add(subject = rx.subjects.PublishSubject.create());
        // The returned Observable is the subject itself, so callers must pass this same object to
        // unregister for remove to match it.
        return subject;
    }

    public RxBus unregister(@NonNull Object tag, @NonNull Observable<?> observable) {
        if (observable == null) {
            return getInstance();
        }

        List<rx.subjects.Subject> subjects = subjectMap.get(tag);
        if (subjects != null) {
            subjects.remove(observable);
            if (isEmpty(subjects)) {
                subjectMap.remove(tag);
            }
        }

        return getInstance();
    }

    public void post(@NonNull Object tag, @NonNull Object content) {
        List<rx.subjects.Subject> bucket = subjectMap.get(tag);
        if (!isEmpty(bucket)) {
            for (rx.subjects.Subject subscriber : bucket) {
                // A PublishSubject only reaches its current subscribers, so content posted before
                // anyone subscribes is dropped.
                subscriber.onNext(content);
            }
        }
    }

    public static boolean isEmpty(Collection<rx.subjects.Subject> coll) {
        return coll == null || coll.isEmpty();
    }
}
