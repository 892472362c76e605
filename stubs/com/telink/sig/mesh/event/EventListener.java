// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.event.EventListener, written from its callers.
package com.telink.sig.mesh.event;

public interface EventListener<T> {
    void performed(Event<T> event);
}
