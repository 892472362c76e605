package com.callatro.sig.mesh.base.rx;

import android.support.annotation.NonNull;

import b.e_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry from a tag to every object that register has handed out for it; one tag
 * can hold several entries at once.
 */
public class RxBus {
    private static RxBus instance;
    private ConcurrentHashMap<Object, List<b.h.d>> subjectMap = new ConcurrentHashMap<>();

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

    private RxBus() {
    }

    /**
     * Every call appends a fresh entry to the tag's list, so registering the same tag twice yields
     * two separate objects.
     */
    public <T> e_2<T> register(@NonNull Object tag) {
        List<b.h.d> subjectList = subjectMap.get(tag);
        if (subjectList == null) {
            subjectList = new ArrayList<>();
            subjectMap.put(tag, subjectList);
        }

        b.h.b_2<T> subject;
        subjectList.add(subject = b.h.b_2.f());
        return subject;
    }

    public RxBus unregister(@NonNull Object tag, @NonNull e_2<?> observable) {
        // A null observable leaves the map untouched; either way the singleton is returned so
        // calls can be chained.
        if (observable == null) {
            return getInstance();
        }

        List<b.h.d> subjects = subjectMap.get(tag);
        if (subjects != null) {
            subjects.remove((b.h.d) observable);
            // Removes the tag once its last entry is gone, so later lookups see no list rather
            // than an empty one.
            if (isEmpty(subjects)) {
                subjectMap.remove(tag);
            }
        }

        return getInstance();
    }

    public void post(@NonNull Object content, @NonNull Object tag) {
        List<b.h.d> bucket = subjectMap.get(content);
        // Does nothing when the lookup finds no list or an empty one.
        if (!isEmpty(bucket)) {
            for (b.h.d subscriber : bucket) {
                subscriber.onNext(tag);
            }
        }
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<b.h.d> coll) {
        return coll == null || coll.isEmpty();
    }
}
