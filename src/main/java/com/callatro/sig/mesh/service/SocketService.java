/*
 * Keeps a socket session with the server alive while the user is logged in. On start it reads the
 * stored credentials, registers a delegate with SocketClient and connects. Once connected, the
 * delegate sends a login and arms a timeout. It unwraps encrypted replies, treats ping replies as
 * heartbeats, and routes every other JSON reply by its control code to a handler. The handlers
 * mostly post RxBus events with a result code, store userId and clientId, refresh the cached mesh
 * homes and detail, or show a system notification. Disconnects and failed connects retry through
 * attemptConnect, and every stop path sets the close flag first so that onDestroy does not post a
 * restart request.
 */
package com.callatro.sig.mesh.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscription;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.AppState;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.MeshHomeRepository;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.util.crypto.Crypto;
import com.callatro.sig.mesh.http.ApiClient;
import com.callatro.sig.mesh.receiver.NetworkHandle;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocketService extends Service {
    /**
     * Static, so it is shared across service instances. onStartCommand sets it to false and
     * onDestroy sets it to true; onDisconnected only retries while it is false.
     */
    public static boolean destroyed = false;
    /**
     * Reset to 0 on each disconnect and increased each time a probe succeeds and connect is
     * called. onConnectFailed keeps retrying only while it is below 5.
     */
    public int reconnectCount = 0;
    /**
     * Counts failed probes in attemptConnect and sets the wait before the next probe: 2 s for
     * counts 1 to 5, then count times 2 s, so a count of 7 waits 14 s.
     */
    public int connectFailCount = 0;
    /**
     * Stays true until the first onConnected, so a connect failure before any success is handled
     * as a login failure instead of a retry.
     */
    boolean firstConnect = true;
    /**
     * Ten-second login timer armed after the login is sent. The login reply handlers and onDestroy
     * cancel it.
     */
    Subscription loginTimeoutSubscription = null;

    //用户名
    private String username = null;
    //密码
    private String password = null;
    //用户令牌
    private String userToken = null;

    /**
     * Pending delayed probe from the latest attemptConnect call; onConnected and onDestroy
     * unsubscribe it.
     */
    private Subscription connectSubscription = null;
    private Subscription tempSubscription = null;
    /**
     * Periodic heartbeat sender; startHeartBeat creates a new one only when none is active.
     */
    private Subscription heartBeatSubscription = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("SocketService--onCreate");
        // Promotes the service to the foreground as soon as it is created on Android O and later.
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("SocketService--onStartCommand");
        // Repeated on every start command; calling startForeground again with the same id updates
        // the existing notification rather than adding one.
        startForegroundNotification();
        // Clearing the flag means a later onDestroy asks for a restart unless a stop path sets the
        // flag again.
        BaseApplication.getInstance().setCloseSocketService(false);

        //登陆 用户名
        username = AppConfig.getAccountName();
        //登陆 密码

        if (AppConfig.getLoginWay() == 2 || AppConfig.getLoginWay() == 1 || AppConfig.getLoginWay() == 0) {
            // Login ways 0, 1 and 2 use the stored password. Any other way gets a fixed literal,
            // so the emptiness checks in onConnected and attemptConnect still pass.
            password = AppConfig.getPassword();
        } else {
            password = "PLACEHOLDER_PASSWORD";
        }
        //用户就登陆令牌
        userToken = AppConfig.getLoginToken();
        // Re-enables reconnect on disconnect for this run after a previous onDestroy set the flag.
        destroyed = false;

        // The delegate is registered before connecting so it receives the connect or
        // connect-failed callback.
        SocketClient.addListener(socketClientDelegate);
        SocketClient.connect();

        // The default return value asks the system to recreate the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Below API 26 nothing is done and the service runs as an ordinary started service. The
     * builder's channel id must match the channel created here. Creating a channel that already
     * exists does not add a new one, so repeated calls are harmless.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(getApplicationContext(), "eSmartLight1")
                    .setContentTitle(getString(R.string.app_new_name)).setSmallIcon(R.drawable.small_notification).build();
            NotificationChannel channel = new NotificationChannel("eSmartLight1", "eSmartLight", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            // A fixed notification id, so every call replaces the same foreground notification.
            startForeground(1001, notification);
        }
    }

    /**
     * Runs its body only while NetworkHandle.isInitFinished is false, then sets it to true, so
     * event_netword_connet is posted once per reset of that flag. The 2000 ms check affects only
     * logging. Both login success handlers call it before posting event_login_success.
     */
    private void handleNetReconnect() {
        if (!NetworkHandle.isInitFinished) {
            if (System.currentTimeMillis() - BaseApplication.getInstance().getNetworkReceiver().getLastDisconnectTime() >= 2000) {
                Logger.info("SocketService--handleNetReconnect ");
            }
            NetworkHandle.isInitFinished = true;
            RxBus.getInstance().post("event_netword_connet", Integer.valueOf(0));
        }
    }

    /**
     * Receives all socket callbacks; onDestroy removes it from SocketClient and then sets this
     * field to null.
     */
    private SocketClientDelegate socketClientDelegate = new SocketClientDelegate() {
        @Override
        public void onConnected(com.vilyever.socketclient.SocketClient socket) {
            firstConnect = false;
            Logger.info("SocketService--socketClientDelegate onConnected");
            String id = BaseApplication.getInstance().getClientId();

            // Cancels any pending probe so that attemptConnect does not start a second connect
            // after this one succeeded.
            unsubscribeQuietly(connectSubscription);

            // Missing credentials end the session at once through handleLoginFail (code 18)
            // without arming the login timeout.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(userToken)) {
                Logger.error("SocketService--socketClientDelegate PreferencesUtils username and pwd is null ");
                handleLoginFail();
                return;
            }
            // 开启 登陆检验 超时
            openLoginTimeout();

            // A clientId from an earlier login leads to a session request with username and token.
            // With no clientId, as after onDestroy cleared it, the full login goes through
            // sendMiPushLogin. That call sends nothing when isSupportGoogleService is true, so the
            // 10 s timeout then fails the login with code -999.
            if (!TextUtils.isEmpty(id)) {
                SocketClient.sendLoginData(CommandMessages.buildSessionRequest(username, userToken));
            } else {
                //onDestroy -> onCreate
                sendMiPushLogin();
            }
        }

        @Override
        public void onDisconnected(com.vilyever.socketclient.SocketClient socket) {
            Logger.debug("SocketService-- onDisconnected    client.isDisconnected  tryReconnect id = " + BaseApplication.getInstance().getClientId());
            // The heartbeat stops while disconnected; the login handlers start it again after the
            // next successful login.
            SocketClient.stopHeartBeat();

            // Each new disconnect starts with a fresh budget of 5 connect attempts in
            // onConnectFailed.
            reconnectCount = 0;
            // After onDestroy has set destroyed, a disconnect no longer triggers a retry.
            if (!destroyed) {
                attemptConnect();
            }
        }

        @Override
        public void onResponse(com.vilyever.socketclient.SocketClient socket, @NonNull SocketResponsePacket response) {
            String data = response.getMessage();
            Logger.debug("SocketService--onResponse " + "SocetClient" + " onResponse data=" + data);
            //消息解密操作
            if (StringUtils.isJsonString(data)) {
                JSONObject dataObject;
                try {
                    dataObject = JSONObject.parseObject(data);
                    if (dataObject.containsKey("security") && dataObject.containsKey("transfer") && dataObject.getIntValue("transfer") == 1) {
                        data = dataObject.getString("security");
                        data = Crypto.decrypt(data);
                        Logger.debug("SocketService--onResponse " + "SocetClient" + " onResponse data=" + data);
                        Logger.json(data);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Logger.error(ex, "SocketService--JSONException error ：");
                    return;
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                    Logger.error(ex, "SocketService--GeneralSecurityException error ：");
                    return;
                }
            }
            // Heartbeat replies are matched by exact string after decryption. The first ping
            // starts the client heartbeat and sets heartBeatStarted, so later pings only update
            // lastHeartBeatTime.
            if (data.equals("{\"type\":0,\"desc\":\"ping\"}")) { //接收到心跳
                SocketClient.lastHeartBeatTime = System.currentTimeMillis();
                Logger.tag("PING").debug("SocketService--onResponse receive heartBeat ping time : " + SocketClient.lastHeartBeatTime);
                if (!SocketClient.heartBeatStarted) {
                    SocketClient.startHeartBeat();
                    SocketClient.heartBeatStarted = true;
                }
                return;
            }
            // Non-JSON text that is not the ping string is ignored.
            if (!StringUtils.isJsonString(data)) {
                return;
            }

            // The control code selects the handler, and unknown codes are ignored. Login replies
            // arrive as code 1 or 10; the rest are mesh, node, element and sharing results or
            // pushed changes.
            switch (CommandMessages.parseControl(data)) {
                // 会话保持
                case 1:
                    handleLogin(data);
                    break;

                // 登出/退出
                case 2:
                    handleLogout(data);
                    break;

                //登陆 验证
                case 10:
                    handleLoginPrepare(data);
                    break;

                // Mesh列表
                case 3:
                    handleHomeList(data);
                    break;

                // Mesh详情
                case 4:
                    handleMeshDetail(data);
                    break;

                // Mesh新建
                case 5:
                    handleAddHome(data);
                    break;

                // Mesh删除
                case 6:
                    handleDeleteHome(data);
                    break;

                //重命名mesh信息
                case 12:
                    handleRenameHome(data);
                    break;

                //共享受邀请
                case 14:
                    handleHomeShare(data);
                    break;

                // Node新建
                case 7:
                    handleAddNode(data);
                    break;

                // Node删除
                case 9:
                    handleDeleteNode(data);
                    break;

                // Node变更
                case 8:
                    handleModifyNode(data);
                    break;

                //重名名 element
                case 13:
                    handleModifyElement(data);
                    break;

                //获取分享用户
                case 21:
                    handleGetShareUsers(data);
                    break;

                // 共享移除
                case 15:
                    handleDeleteShare(data);
                    break;

                //共享取消
                case 16:
                    handleCancelShare(data);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnectFailed(com.vilyever.socketclient.SocketClient socket) {
            Logger.debug("SocketService--onConnectedFail ");
            // A failure before any successful connect ends the session with login-failed code 18
            // instead of retrying.
            if (firstConnect) {
                handleLoginFail();
                return;
            }
            // Retries while fewer than 5 connects have been started since the last disconnect.
            // attemptConnect sets the count to 5 when no network is seen, so after such an outage
            // the next failed connect goes straight to the login screen.
            if (reconnectCount < 5) {
                attemptConnect();
            } else {
                Intent intent = new Intent(SocketService.this, LoginActivity.class);
                // Required because the activity is started from a service context rather than an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ActivityStack.getInstance().finishAllActivities();
                // Set before stopSelf so that onDestroy does not post a restart request.
                BaseApplication.getInstance().setCloseSocketService(true);
                stopSelf();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.error("SocketService--onDestroy " + "CloseSocketService=" + BaseApplication.getInstance().getCloseSocketService());
        // The login timeout is cancelled first so it cannot fire handleLoginFailWithCode on a
        // stopped service.
        cancelLoginTimeout();

        unsubscribeQuietly(tempSubscription);
        unsubscribeQuietly(connectSubscription);
        unsubscribeQuietly(heartBeatSubscription);
        SocketClient.stopHeartBeat();
        // Clearing clientId makes the next onConnected send the full login through sendMiPushLogin
        // instead of a session request.
        BaseApplication.getInstance().setClientId(null);
        SocketClient.removeListener(socketClientDelegate);
        socketClientDelegate = null;
        // Marks this instance as stopped; onDisconnected reads it before calling attemptConnect.
        destroyed = true;
        SocketClient.reconnect();

        // Unless a stop path set the close flag, the service asks for its own restart by posting
        // event_start_socket_service. When the client is not connecting, the calling thread is
        // blocked for 1 s before the post.
        if (!BaseApplication.getInstance().getCloseSocketService()) {
            if (!SocketClient.isConnecting()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            Logger.error("SocketService--onDestroy startMyself");
            RxBus.getInstance().post("event_start_socket_service", 1);
        }
    }

    /**
     * 登陆 校验
     */
    private void handleLoginPrepare(String data) {
        // Handles control code 10. Type 0 is success, type 2 fails and stops the service with code
        // 2, and any other type resends the full login.
        int type = CommandMessages.parseType(data);
        //只有登录成功的时候，才能发送ClientID
        if (type == 0) {
            // Cancelled only on success. After another type the timer armed in onConnected keeps
            // running, so a login that has not succeeded within 10 s fails with -999.
            cancelLoginTimeout();
            Logger.info("SocketService--LoginPrepare socket_response_ok");
            JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(data);
            String clientId = jsonObject.getString("clientId");
            // userId and clientId are each stored only when present; a missing field leaves the
            // earlier stored value in place.
            if (jsonObject.containsKey("userId")) {
                int userId = jsonObject.getIntValue("userId");
                //保存userid
                SecurePrefs.putInt(BaseApplication.context(), "userId", userId);
            }
            if (clientId != null) {
                BaseApplication.getInstance().setClientId(clientId);
                SecurePrefs.putString(BaseApplication.context(), "clientId", clientId);
            }
            // Order matters: the network-connect event and event_login_success are posted before
            // the heartbeat starts, and the heartbeat's first send comes 5 s later.
            handleNetReconnect();
            RxBus.getInstance().post("event_login_success", type);
            //发送心跳
            startHeartBeat();
        } else if (type == 2) {
            handleLoginFailWithCode(type);
        } else {
            Logger.error("SocketService--LoginPrepare don't login");
            // Any type other than 0 or 2 sends the full login again.
            sendMiPushLogin();
        }
    }

    private void handleLoginFail() {
        // Always reports code 18, whatever the server replied. It sets the close flag before
        // stopSelf so that onDestroy does not request a restart.
        Logger.debug("SocketService--handleLoginFail");
        RxBus.getInstance().post("event_login_failed", 18);
        BaseApplication.getInstance().setCloseSocketService(true);
        stopSelf();
    }

    private void handleLoginFailWithCode(int type) {
        // Same as handleLoginFail but posts the given code, such as 2 from code-10 replies or -999
        // from the login timeout.
        Logger.debug("SocketService--handleLoginFail");
        RxBus.getInstance().post("event_login_failed", type);
        BaseApplication.getInstance().setCloseSocketService(true);
        stopSelf();
    }

    private void sendMiPushLogin() {
        // Sends only when isSupportGoogleService is false. The regId is read from secure prefs and
        // may be empty when none was stored.
        if (!AppConfig.isSupportGoogleService()) {
            String regId = SecurePrefs.getString2(BaseApplication.context(), "mipush_regId");
            Logger.tag("MiPush").debug("SocketService-LoginPrepare MiPush Login send regId ---> " + regId);
            SocketClient.sendLoginData(CommandMessages.buildLoginRequest(username, password, userToken, regId));
        }
    }

    private void handleLogin(String data) {
        // Handles control code 1. The timeout is cancelled for every reply type, and any nonzero
        // type ends the session through handleLoginFail with code 18.
        cancelLoginTimeout();
        int type = CommandMessages.parseType(data);

        Logger.info("SocketService--handleLogin data=" + data);

        if (type == 0) {
            // Success follows the same steps as handleLoginPrepare: store userId and clientId,
            // post the events, then start the heartbeat.
            JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(data);
            if (jsonObject.containsKey("userId")) {
                int userId = jsonObject.getIntValue("userId");
                //保存userid
                SecurePrefs.putInt(BaseApplication.context(), "userId", userId);
            }
            String clientId = jsonObject.getString("clientId");
            if (clientId != null) {
                BaseApplication.getInstance().setClientId(clientId);
                SecurePrefs.putString(BaseApplication.context(), "clientId", clientId);
            }

            handleNetReconnect();
            RxBus.getInstance().post("event_login_success", type);

            //发送心跳
            startHeartBeat();

        } else {
            handleLoginFail();
        }
    }

    private void openLoginTimeout() {
        Logger.debug("SocketService--openSocketLoginTimeOutHandler");
        // A timeout left by an earlier connect is cancelled before its reference is replaced.
        cancelLoginTimeout();
        // The timer fires on the main thread after 10 s and fails the login with code -999 unless
        // a login handler cancels it first.
        loginTimeoutSubscription = Observable.timer(10L, TimeUnit.SECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object aLong) {
                Logger.debug("SocketService--openSocketLoginTimeOutHandler handleLoginFail");
                handleLoginFailWithCode(-999);
            }
        });
    }

    private void cancelLoginTimeout() {
        unsubscribeQuietly(loginTimeoutSubscription);
    }

    //尝试连接
    private void attemptConnect() {
        // The token is reread on every attempt, so a token stored since the service started is
        // used.
        String id = BaseApplication.getInstance().getClientId();
        userToken = AppConfig.getLoginToken();
        Logger.debug("SocketService--attmptConnect " + "clientId=" + id);
        // With any credential missing, the heartbeat stops, event_socket_login_fail is posted, and
        // no retry is scheduled.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(userToken)) {
            SocketClient.stopHeartBeat();

            RxBus.getInstance().post("event_socket_login_fail", 0);
            return;
        }
        // Waits 5 s, then checks the network and pings the server on an io thread. Each call
        // replaces connectSubscription, so only the latest probe can be cancelled by onConnected
        // or onDestroy.
        connectSubscription = Observable.timer(5L, TimeUnit.SECONDS).observeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long number) {
                Boolean serverReachable;
                if (NetworkUtils.isNetworkAvailable()) {
                    serverReachable = ApiClient.pingServer();
                } else {  //网络不好
                    // With no network the count is set to 5. Once the network returns and a probe
                    // succeeds, the count becomes 6, and a failed connect then opens the login
                    // screen.
                    reconnectCount = 5;
                    serverReachable = false;
                }
                return serverReachable;
            }
        }).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                Boolean serverReachable = (Boolean) o;
                Logger.info("SocketService--onDisconnected onDisconnected  attmptConnect = " + serverReachable);
                // A reachable server increases reconnectCount and starts a connect. Otherwise the
                // thread sleeps and the method calls itself, which adds another 5 s timer; the 7th
                // failure waits 14 s plus 5 s before the next probe.
                if (serverReachable) {
                    reconnectCount++;
                    SocketClient.connect();
                } else {
                    connectFailCount++;
                    try {
                        Thread.sleep(connectFailCount > 5 ? connectFailCount * 1000 * 2 : 1000 * 2);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    attemptConnect();
                }
            }
        });
    }

    private void handleLogout(String data) {
        // Handles control code 2: type 0 is a normal logout, type 4 is a forced logout, and any
        // other type posts event_logout_failed with that type.
        final int type = CommandMessages.parseType(data);
        if (type == 0) {
            // The success event is posted 500 ms later on the main thread. The timer is not tied
            // to the service, so it still fires after stopSelf below.
            Observable.timer(500L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object aLong) {
                    RxBus.getInstance().post("event_logout_success", type);
                }
            });
            BaseApplication.getInstance().setCloseSocketService(true);
            stopSelf();
        } else if (type == 4) {
            // A forced logout opens LoginActivity in a new task, kept out of recents and flagged
            // with the logout_force extra. It then closes every activity and stops the service
            // without requesting a restart.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("logout_force", "logout_force");
            startActivity(intent);
            ActivityStack.getInstance().finishAllActivities();
            BaseApplication.getInstance().setCloseSocketService(true);
            stopSelf();
        } else {
            RxBus.getInstance().post("event_logout_failed", type);
        }
    }

    /**
     * The raw reply is saved before parsing. A non-empty list replaces the cached homes, then
     * sends buildMeshDetailRequest for the selected mesh, or for the first home when none is
     * selected.
     */
    private void handleHomeList(String data) {
        // A nonzero type posts event_get_home_list_failed. An empty or missing list posts
        // event_get_home_list_empty and leaves the cached homes unchanged.
        int type = CommandMessages.parseType(data);
        if (type == 0) {
            MeshConfigConverter.saveJsonFile("meshHomes", data);
            List<MeshHomeEntity> homes = CommandMessages.parseMeshHomeList(data);

            if (!ListUtils.isEmpty(homes)) {
                BaseApplication.getInstance().getMeshHomes().clear();
                BaseApplication.getInstance().getMeshHomes().addAll(homes);

                int localUserId = SecurePrefs.getInt(BaseApplication.context(), "userId");

                MeshHomeDetail detail = BaseApplication.getInstance().getMeshHomeDetail();

                if (detail == null) {
                    // The reply to this detail request arrives as control code 4 in
                    // handleMeshDetail, which replaces the selected detail.
                    SocketClient.sendData(CommandMessages.buildMeshDetailRequest(homes.get(0).getMeshId(), AppConfig.getLoginToken(), localUserId, DeviceUtil.getDeviceId()));
                } else {
                    SocketClient.sendData(CommandMessages.buildMeshDetailRequest(BaseApplication.getInstance().getMeshHomeDetail().getMeshId(), AppConfig.getLoginToken(), localUserId, DeviceUtil.getDeviceId()));
                }
            } else {
                RxBus.getInstance().post("event_get_home_list_empty", type);
            }
        } else {
            RxBus.getInstance().post("event_get_home_list_failed", type);
        }
    }

    private void handleMeshDetail(String data) {
        int type = CommandMessages.parseType(data);
        // On success the raw reply is saved before parsing. A null parse result posts
        // event_get_mesh_detail_empty instead.
        if (type == 0) {
            MeshConfigConverter.saveJsonFile("meshDetail", data);

            final MeshHomeDetail detail = CommandMessages.parseMeshHomeDetail(data);
            if (detail != null) {
                Logger.debug("#### setMeshHomeDetail success meshHomeDetail:" + detail.toString());
                Mesh meshLocal = MeshConfigConverter.convertToLocalMesh(detail);
                // The detail and the converted local Mesh are stored before the events are posted,
                // so subscribers see the new state. event_update_home carries the mesh name and
                // the success event always carries 1.
                BaseApplication.getInstance().setMeshHomeDetail(detail);
                BaseApplication.getInstance().setupMesh(meshLocal);
                RxBus.getInstance().post("event_update_home", detail.getMeshName());
                RxBus.getInstance().post("event_get_mesh_detail_success", 1);
            } else {
                RxBus.getInstance().post("event_get_mesh_detail_empty", type);
            }
        } else {
            RxBus.getInstance().post("event_get_mesh_detail_failed", type);
        }
    }

    private void handleAddHome(String data) {
        // Posts 1 for a type 0 reply and 0 for any other type.
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            RxBus.getInstance().post("event_add_home", 1);
        } else {
            RxBus.getInstance().post("event_add_home", 0);
        }
    }

    private void handleDeleteHome(String data) {
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            // Throughout these handlers, a reply with both a push title and description is a
            // pushed change shown as a notification. A reply missing either one answers this
            // client's own request and posts result 1.
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                RxBus.getInstance().post("event_delete_home", 1);
            } else {
                showNotification(title, content);
            }
        } else {
            RxBus.getInstance().post("event_delete_home", 0);
        }
    }

    private void handleRenameHome(String data) {
        // For a pushed rename, the cached home is renamed by meshId, and the refresh_home_list
        // flag plus event_update_home_list with 0 tell the UI to reload.
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                RxBus.getInstance().post("event_rename_home", 1);
            } else {
                showNotification(title, content);
                int meshId = CommandMessages.parseMeshId(data);
                String meshName = CommandMessages.parseMeshName(data);
                MeshHomeRepository.renameMeshHome(meshId, meshName);
                SecurePrefs.putBoolean(BaseApplication.context(), "refresh_home_list", true);
                RxBus.getInstance().post("event_update_home_list", 0);
            }
        } else {
            RxBus.getInstance().post("event_rename_home", 0);
        }
    }

    private void handleHomeShare(String data) {
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                RxBus.getInstance().post("event_home_share", 1);
            } else {
                // After the notice, the home list is requested again; handleHomeList then also
                // requests the detail of the selected or first mesh.
                showNotification(title, content);
                //刷新mesh列表
                int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");
                // This sends buildHomeListRequest with the account name, login token and stored
                // userId.
                SocketClient.sendData(CommandMessages.buildHomeListRequest(AppConfig.getAccountName(), AppConfig.getLoginToken(), userId));
            }
        } else {
            RxBus.getInstance().post("event_home_share", 0);
        }
    }

    private void handleGetShareUsers(String data) {
        // On success the whole raw reply is posted for subscribers to parse; a nonzero type posts
        // nothing.
        int type = CommandMessages.parseType(data);
        if (type == 0) {
            RxBus.getInstance().post("event_get_share_users", data);
        }
    }

    private void handleCancelShare(String data) {
        // A pushed cancel removes the home from the cache and posts event_update_home_list with 1.
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                RxBus.getInstance().post("event_cancel_share", 1);
            } else {
                showNotification(title, content);
                int meshId = CommandMessages.parseMeshId(data);
                MeshHomeRepository.removeMeshHome(meshId);

                SecurePrefs.putBoolean(BaseApplication.context(), "refresh_home_list", true);
                RxBus.getInstance().post("event_update_home_list", 1);

                // When the removed mesh is the selected one, the detail is cleared first. The list
                // reply then takes handleHomeList's null-detail branch and requests the first
                // home's detail.
                if (BaseApplication.getInstance().getMeshHomeDetail() != null && BaseApplication.getInstance().getMeshHomeDetail().getMeshId() == meshId) {
                    BaseApplication.getInstance().setMeshHomeDetail(null);

                    int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");
                    SocketClient.sendData(CommandMessages.buildHomeListRequest(AppConfig.getAccountName(), AppConfig.getLoginToken(), userId));
                }
            }
        } else {
            RxBus.getInstance().post("event_cancel_share", 0);
        }
    }

    private void handleDeleteShare(String data) {
        // Own request: result 1, or 0 on a nonzero type. A pushed removal only shows the
        // notification.
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                RxBus.getInstance().post("event_delete_share", 1);
            } else {
                showNotification(title, content);
            }
        } else {
            RxBus.getInstance().post("event_delete_share", 0);
        }
    }

    private void handleAddNode(String data) {
        // Success posts the node id parsed from the reply; failure posts the reply type.
        int type = CommandMessages.parseType(data);
        if (type == 0) {
            int nodeId = CommandMessages.parseNodeId(data);
            RxBus.getInstance().post("event_add_node_success", nodeId);
        } else {
            RxBus.getInstance().post("event_add_node_failed", type);
        }
    }

    private void handleDeleteNode(String data) {
        int type = CommandMessages.parseType(data);
        if (type == 0) {
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                // A reply to this client's own delete posts the deleted node id.
                int nodeId = CommandMessages.parseNodeId(data);
                RxBus.getInstance().post("event_delete_node_success", nodeId);
            } else {
                showNotification(title, content);
                int meshId = CommandMessages.parseMeshId(data);
                // A pushed node deletion refreshes the home list only when it belongs to the
                // currently selected mesh.
                if (BaseApplication.getInstance().getMeshHomeDetail() != null && BaseApplication.getInstance().getMeshHomeDetail().getMeshId() == meshId) {
                    int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");
                    SocketClient.sendData(CommandMessages.buildHomeListRequest(AppConfig.getAccountName(), AppConfig.getLoginToken(), userId));
                }
            }
        } else {
            RxBus.getInstance().post("event_delete_node_failed", type);
        }
    }

    private void handleModifyNode(String data) {
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            String title = CommandMessages.parsePushTitle(data);
            String content = CommandMessages.parsePushDesc(data);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                RxBus.getInstance().post("event_modify_node", 1);
            } else {
                // Unlike node deletion, a pushed node change refreshes the home list whichever
                // mesh it belongs to.
                showNotification(title, content);
                int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");
                SocketClient.sendData(CommandMessages.buildHomeListRequest(AppConfig.getAccountName(), AppConfig.getLoginToken(), userId));
            }
        } else {
            RxBus.getInstance().post("event_modify_node", 0);
        }
    }

    private void handleModifyElement(String data) {
        // Posts 1 for a type 0 reply and 0 otherwise; this handler never shows a notification.
        int responseType = CommandMessages.parseType(data);
        if (responseType == 0) {
            RxBus.getInstance().post("event_modify_element", 1);
        } else {
            RxBus.getInstance().post("event_modify_element", 0);
        }
    }

    private void unsubscribeQuietly(Subscription subscription) {
        // A null subscription or one already unsubscribed is skipped, so callers can pass fields
        // that were never set.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void startHeartBeat() {
        // The guard stops both login handlers, or repeated logins, from creating more than one
        // heartbeat. The first send comes after 5 s and then one every 20 s. After an error the
        // subscription ends, so the next login starts a new one.
        if (heartBeatSubscription == null || heartBeatSubscription.isUnsubscribed()) {
            heartBeatSubscription = Observable.interval(5L, 20L, TimeUnit.SECONDS).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object aLong) {
                    SocketClient.sendData(CommandMessages.buildHeartbeatRequest());
                }
            }, new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    Throwable throwable = (Throwable) o;
                    throwable.printStackTrace();
                    Logger.error(throwable, "SocketService--postAppHeartBeat throwable:");
                }
            });
        }
    }


    private void showNotification(String title, String content) {
        // Empty title or content shows nothing. Each notification takes the next
        // AppState.notificationId, so notices do not replace each other, and each one is dismissed
        // when tapped.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        br.com.goncalves.pugnotification.notification.PugNotification.with(BaseApplication.context()).load().identifier(AppState.notificationId++).title(title).message(content).smallIcon(R.mipmap.ic_launcher).largeIcon(R.mipmap.ic_launcher).color(Color.WHITE).autoCancel(true).simple().build();
    }
}
