// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.event.Event, written from its callers.
package com.telink.sig.mesh.event;

public class Event<T> {

    protected final T type;

    public Event(Object sender, T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
