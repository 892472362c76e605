// Stand-in for AndroidSocketClient's SocketClientDelegate (vilyever), with the fork's onConnectFailed.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/**
 * Callbacks of a socket client, all delivered on the main looper.
 */
public interface SocketClientDelegate {

    void onConnected(SocketClient client);

    /** an established connection was closed (by either side) */
    void onDisconnected(SocketClient client);

    /** one received message */
    void onResponse(SocketClient client, SocketResponsePacket responsePacket);

    /** a connect attempt failed */
    void onConnectFailed(SocketClient client);
}
