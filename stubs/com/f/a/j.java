// Stand-in for the socket client's received packet (obfuscated names as the callers use them).
package com.f.a;

/**
 * One message as received, without its trailer.
 */
public class j {

    private final String message;

    public j(String message) {
        this.message = message;
    }

    /** the message text */
    public String b() {
        return message;
    }
}
