package com.callatro.sig.mesh.base.rx;

import rx.functions.Action1;

/**
 * Callback of an event registered by name; the payload arrives untyped in call(Object).
 */
public interface ActionCallback extends Action1<Object> {
}
