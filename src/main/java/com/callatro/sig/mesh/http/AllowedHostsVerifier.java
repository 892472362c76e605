/*
 * Accepts a TLS hostname only when it equals, ignoring case, one of the entries in hosts; an empty
 * array rejects every host.
 */
package com.callatro.sig.mesh.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowedHostsVerifier implements HostnameVerifier {

    String[] hosts;

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        boolean contains = false;
        for (String host : hosts) {
            contains |= host.equalsIgnoreCase(s);
        }
        return contains;
    }
}
