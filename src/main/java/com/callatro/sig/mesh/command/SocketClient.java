/*
 * Static front for one long-lived socket connection from the vilyever socket library. setSocket
 * must run first, because connect, isConnected, isConnecting and reconnect use the socket without
 * a null check. addListener, removeListener and the send methods skip the work when it is null.
 * Outgoing strings pass through CommandMessages.buildSecureTransfer; sendData also requires a
 * network and a non-empty client id, while sendLoginData requires only a network. A 60-second
 * timer compares the clock with lastHeartBeatTime, which nothing in this class updates. When the
 * gap exceeds 61 seconds it disconnects and clears the client id.
 */
package com.callatro.sig.mesh.command;

import android.text.TextUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import com.d.logger.Logger;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.vilyever.socketclient.helper.SocketClientDelegate;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class SocketClient {
    
    /**
     * Shared by every static method; null until setSocket is called.
     */
    private static com.vilyever.socketclient.SocketClient socket;
    /**
     * Kept so that stopHeartBeat can cancel the timer created by startHeartBeat.
     */
    private static Subscription heartBeatSubscription;

    /**
     * Reset to false by stopHeartBeat.
     */
    public static boolean heartBeatStarted = false;
    /**
     * Epoch milliseconds of the last heartbeat. It starts at 0, so if it is still 0 at the first
     * tick, now minus 0 is far above 61000 and the check disconnects at once.
     */
    public static long lastHeartBeatTime = 0;

    /**
     * 初始化本地Socket长连接客户端
     */
    public static void setSocket(com.vilyever.socketclient.SocketClient socket) {
        SocketClient.socket = socket;
    }

    /**
     * 获取不同环境下对应的socket服务器地址
     */
    public static String getServerHost(int serviceType) {
        // Used for every serviceType other than 1 and 4, including 2 and the -1 default of
        // AccountApi.serviceType.
        String serverHost = "203.0.113.10";
        switch (serviceType) {
            case 1:
                // Case 1 prefers the address saved under local_ip_address, with the empty string
                // as the default.
                serverHost = SecurePrefs.getStringWithDefault(BaseApplication.context(), "local_ip_address", "");
                // An empty saved value falls back to a fixed local address, and any value
                // containing ".com" is replaced by the fixed test host name.
                if (TextUtils.isEmpty(serverHost)) {
                    serverHost = "10.168.1.114";
                } else if (serverHost.contains(".com")) {
                    serverHost = "test-server.example";
                }
                break;
            case 2:
                serverHost = "203.0.113.10";
                break;
            case 4:
                serverHost = "test-server.example";
                break;
        }
        return serverHost;
    }


    /**
     * 发起Socket长连接
     */
    public static void connect() {
        // connect is called unless isConnected and isDisconnected both return true.
        if (!socket.isConnected() || !socket.isDisconnected()) {
            socket.connect();
        }
    }
    
    public static boolean isConnected() {
        return socket.isConnected();
    }

    public static boolean isConnecting() {
        return socket.isConnecting();
    }

    /**
     * Socket长连接重连
     */
	public static void reconnect() {
		// Skipped while the socket is connecting, the same check isConnecting reports.
		if (!socket.isConnecting()) {
			// Only drops the connection; no connect call follows here, so becoming connected again
			// depends on the socket library or on a later connect.
			socket.disconnect();
		}
	}

    public static void addListener(SocketClientDelegate listener) {
        if (SocketClient.socket != null) {
            socket.registerSocketClientDelegate(listener);
        }
    }

    public static void removeListener(SocketClientDelegate listener) {
        if (SocketClient.socket != null) {
            socket.removeSocketClientDelegate(listener);
        }
    }

    /**
     * 使用该方法发送长连接指令
     */
    public static void sendData(String data) {
        // Read once for the check and the debug log; the failure branch reads it again from
        // BaseApplication.
        String clientId = BaseApplication.getInstance().getClientId();
        Logger.debug("ApiSocketClient  sendData  ClientId = " + clientId + "  send socket data ---> " + data);
        // All three conditions must hold, or nothing is sent: there is no exception, queueing or
        // retry, only the two error lines below.
        if (NetworkUtils.isNetworkConnected() && !TextUtils.isEmpty(clientId)
                && SocketClient.socket != null) {
            socket.sendString(CommandMessages.buildSecureTransfer(data));
        } else {
            // Logs whether the socket service is running, which helps tell a stopped service apart
            // from a missing client id or network.
            Logger.error("ApiSocketClient sendData failed isSocketServiceWorked=" + ServiceUtils.isServiceRunning(AppConfig.socketServiceClassName));
            Logger.error("ApiSocketClient sendData failed clientId = " + BaseApplication.getInstance().getClientId() + "  data = " + data);
        }
    }
    public static void sendLoginData(String data) {
        Logger.debug("sendLoginData socket data ---> " + data);
        // Unlike sendData, this needs no client id and logs nothing when a check fails.
        if (NetworkUtils.isNetworkConnected() && SocketClient.socket != null) {
            Logger.debug("sendLoginData socket ip ---> " + socket.getAddress().getRemoteIP());
            socket.sendString(CommandMessages.buildSecureTransfer(data));
        }
    }

    /**
     * 每60秒检查一次心跳，超过61秒未收到心跳则重连
     */
    public static void startHeartBeat() {
        try {
            // The first tick arrives 60 seconds after subscription, and each tick runs on a new
            // thread.
            heartBeatSubscription = Observable.interval(60, TimeUnit.SECONDS, Schedulers.newThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // Example: a beat 10,000 ms ago passes the check, while one 70,000 ms
                            // ago exceeds 61,000 and triggers the disconnect.
                            long sinceLastBeat = System.currentTimeMillis() - lastHeartBeatTime;
                            Logger.tag("PING").debug("ApiSocketClient-- checkHeartBeat dif time : " + sinceLastBeat);
                            if (sinceLastBeat > 61000) {
                                Logger.tag("PING").info("heart beat disconnect");
                                // Disconnects first, then clears the client id, so sendData
                                // refuses to send until a new id is set.
                                SocketClient.reconnect();
                                BaseApplication.getInstance().setClientId(null);
                            }
                        }

                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Only logs; under Rx rules an error ends the interval, so no further
                            // checks run until startHeartBeat is called again.
                            Logger.tag("PING").error(throwable, "ApiSocketClient-- checkHeartBeat throwable : ");
                        }
                    });
        } catch (RejectedExecutionException e) {
            // If the scheduler rejects the timer, no heartbeat check runs and
            // heartBeatSubscription keeps its previous value.
            e.printStackTrace();
            Logger.tag("PING").error(e, "ApiSocketClient-- checkHeartBeat RejectedExecutionException : ");
        }

    }

    public static void stopHeartBeat() {
        heartBeatStarted = false;
        // Null before the first start, and skipped if already cancelled, so calling this
        // repeatedly is harmless.
        if (heartBeatSubscription != null && !heartBeatSubscription.isUnsubscribed()) {
            heartBeatSubscription.unsubscribe();
        }
    }

    public static void unsubscribe(Subscription subscription){
        // Ignores null and already-cancelled subscriptions, so callers need no checks of their
        // own.
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
}
