// Stand-in for AndroidSocketClient's SocketResponsePacket (vilyever).
package com.vilyever.socketclient.helper;

/**
 * One message as received, without its trailer.
 */
public class SocketResponsePacket {

    private final String message;

    public SocketResponsePacket(String message) {
        this.message = message;
    }

    /** the message text */
    public String getMessage() {
        return message;
    }
}
