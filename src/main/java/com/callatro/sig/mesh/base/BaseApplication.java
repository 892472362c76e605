/*
 * Application object that sets up the app's services at startup and keeps the current mesh network
 * and per-device light state for the rest of the app. onCreate stores the singleton, then sets up
 * logging, the line-delimited socket client, sharing and the Bugly upgrade and patch settings.
 * When the mesh service comes up, or a different Mesh is installed through setupMesh, createMesh
 * pushes the network keys, local address, nodes from the current MeshHomeDetail and app key into
 * MeshService. Incoming mesh, setting and notification intents then update the DeviceInfo objects
 * in mMesh.devices before being dispatched as events, so listeners read state that is already up
 * to date.
 */
package com.callatro.sig.mesh.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.api.AppUpgrade;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.receiver.NetworkReceiver;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.CryptoUtils;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.storage.json.MeshStorageService;
import com.telink.sig.mesh.TelinkApplication;
import com.telink.sig.mesh.event.MeshEvent;
import com.telink.sig.mesh.event.NotificationEvent;
import com.telink.sig.mesh.light.CtlStatusNotificationParser;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.ProvisionDataGenerator;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.model.NotificationInfo;
import com.telink.sig.mesh.model.SigMeshModel;
import com.telink.sig.mesh.util.Arrays;
import com.telink.sig.mesh.util.MeshUtils;
import com.telink.sig.mesh.util.TelinkLog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseApplication extends TelinkApplication {

    /**
     * Public mutable flag starting at -1; it is neither read nor written anywhere in this class.
     */
    public static int appFlag = -1;
    private static final String MY_TAG = "eLinkSigMesh";

    /**
     * Set in onCreate and returned by getInstance, so it stays null until the framework has called
     * onCreate.
     */
    private static BaseApplication meshApplication;
    private Mesh mMesh;
    /**
     * Lazily filled cache of the persisted device UUID; getLocalUUID reloads it after release sets
     * it back to null.
     */
    private String localUUID;

    private ElinkDeviceInfo curElinkDeviceInfo;
    private NetworkReceiver mNetworkReceiver;
    private boolean isCloseSocketService;
    private String clientId;

    /**
     * Home whose nodes createMesh converts and reattaches to the mesh service; setMeshHomeDetail
     * has to run before createMesh for those nodes to be loaded.
     */
    private MeshHomeDetail meshHomeDetail = null;
    /**
     * Both home lists are handed out by reference, so callers add to and read them directly, and
     * release empties them in place instead of replacing them.
     */
    private List<MeshHomeEntity> meshHomes = new ArrayList<>();
    private List<MeshHomeDetail> meshHomeDetails = new ArrayList<>();

    public BaseApplication(Application application, int connectMode, boolean autoRefresh, long refreshInterval, long refreshRepeatCount, Intent serviceIntent) {
        super(application, connectMode, autoRefresh, refreshInterval, refreshRepeatCount, serviceIntent);
    }

    /**
     * Static accessor that returns the base class's _context cast to Application, for code that
     * has no instance at hand.
     */
    public synchronized static Application context() {
        return (Application) _context;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // MultiDex is installed right after the base context attaches, before anything else runs,
        // and only then is Tinker installed, because patch loading needs the full set of dex files
        // available.
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        //安装tinker
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        // The superclass runs first, then the static instance is published. Logging is configured
        // before init so that any logging done during socket, share and Bugly setup goes through
        // the adapter added in initLogger.
        super.onCreate();
        meshApplication = this;
        initLogger();
        init();
    }

    public static BaseApplication getInstance() {
        return meshApplication;
    }

    @Override
    public void saveLog(String tag) {

    }

    /**
     * Returns the cached UUID, loading it from secure preferences on first use or after release
     * cleared it.
     */
    public String getLocalUUID() {
        if (localUUID == null) {
            localUUID = getUUIDFromSp();
        }
        return localUUID;
    }

    /**
     * On first run this creates 16 random bytes and turns them into a 32-character uppercase hex
     * string with no separators, then saves it. Later calls find the saved value, so the ID stays
     * the same across launches.
     */
    private String getUUIDFromSp() {
        String uuid = SecurePrefs.getString2(_context, "key_local_uuid");
        if (TextUtils.isEmpty(uuid)) {
            byte[] localUUIDByte = MeshUtils.generateRandom(16);
            uuid = Arrays.bytesToHexString(localUUIDByte, "").toUpperCase();
            SecurePrefs.putString(_context, "key_local_uuid", uuid);
        }
        return uuid;
    }

    private void init() {
        //设置socket的服务类型
        AccountApi.serviceType = TextUtils.isEmpty(SecurePrefs.getString2(context(), "local_ip_address")) ? 2 : 1;
        initSocket();
        mNetworkReceiver = new NetworkReceiver();

        initShare();
        initBugly();
    }

    private void initSocket() {
        // The client takes a fixed port, a 5-second connect timeout and UTF-8 text. Every outgoing
        // and incoming packet ends with a newline, which is how packets are split apart when
        // several arrive together, so the server has to frame its messages the same way.
        com.vilyever.socketclient.SocketClient socket = new com.vilyever.socketclient.SocketClient();
        socket.getAddress().setRemoteIP(SocketClient.getServerHost(AccountApi.serviceType));
        socket.getAddress().setRemotePortWithInteger(Integer.parseInt("8870"));
        socket.getAddress().setConnectionTimeout(5000);
        socket.setCharsetName("UTF-8");
        // 设置包解析、打包器、支持粘包处理
        socket.getSocketPacketHelper().setSendTrailerData("\n");
        socket.getSocketPacketHelper().setReceiveTrailerData("\n");
        // The configured socket is handed to the app's SocketClient wrapper, which from then on
        // holds the shared connection.
        SocketClient.setSocket(socket);
    }

    private void initMesh() {
        // Loads the stored mesh JSON into MeshStorageService first, then converts it into the
        // in-memory Mesh; the conversion depends on that load having already run.
        MeshStorageService.getInstance().load(_context);
        mMesh = MeshStorageService.getInstance().toLocalMesh();
    }

    private void initShare() {
        // Logging is turned off and encryption turned on before UMConfigure.init, so the settings
        // are in place when the SDK starts.
        com.umeng.commonsdk.UMConfigure.setLogEnabled(false);
        com.umeng.commonsdk.UMConfigure.setEncryptEnabled(true);
        com.umeng.socialize.utils.Log.LOG = false;

        UMShareAPI.get(_context);
        com.umeng.commonsdk.UMConfigure.init(context(), 1, "");
        // The platform keys are stored Base64-encoded and decoded here at startup. If decoding
        // fails, the stack trace is printed and startup goes on without those platforms set up.
        try {
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", new String(CryptoUtils.decodeBase64(CryptoUtils.getPrimaryKey())));
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", new String(CryptoUtils.decodeBase64(CryptoUtils.getSecondaryKey())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every Beta field, including both listeners, is assigned before Bugly.init at the end of this
     * block, so the settings are already in place when the SDK starts.
     */
    private void initBugly() {
        // 仅正式版本启用升级与热更新
        if ("release".equals("release")) {
            /***** 获取升级信息 *****/
            Beta.autoInit = true;
            // 设置是否自动检查版本更新
            Beta.autoCheckUpgrade = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            // 设置启动延时为1s
            Beta.initDelay = 1000;
            // 设置通知栏大图标，largeIconId为项目中的图片资源
            Beta.largeIconId = R.drawable.common_app_logo;
            // 设置通知栏小图标，smallIconId为项目中的图片资源
            Beta.smallIconId = R.drawable.common_app_logo;
            // 设置是否在WiFi下自动下载
            Beta.autoDownloadOnWifi = false;
            // 自定义dialog布局
            Beta.upgradeDialogLayoutId = R.layout.common_upgrade_dialog;
            // 自定义dialog监听
            Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
                // Runs when the upgrade dialog is created and fills Beta's toast, notification,
                // network-tip and dialog texts from the app's string resources, so they follow the
                // current locale.
                @Override
                public void onCreate(Context context, View view, final UpgradeInfo upgradeInfo) {
                    com.d.logger.Logger.tag("Bugly").debug("Beta--onCreate newFeature = " + upgradeInfo.newFeature);
                    Beta.strToastYourAreTheLatestVersion = context.getString(R.string.strToastYourAreTheLatestVersion);
                    Beta.strToastCheckUpgradeError = context.getString(R.string.strToastCheckUpgradeError);
                    Beta.strToastCheckingUpgrade = context.getString(R.string.strToastCheckingUpgrade);


                    Beta.strNotificationDownloading = context.getString(R.string.strNotificationDownloading);
                    Beta.strNotificationClickToView = context.getString(R.string.strNotificationClickToView);
                    Beta.strNotificationClickToInstall = context.getString(R.string.strNotificationClickToInstall);
                    Beta.strNotificationClickToRetry = context.getString(R.string.strNotificationClickToRetry);
                    Beta.strNotificationClickToContinue = context.getString(R.string.strNotificationClickToContinue);
                    Beta.strNotificationDownloadSucc = context.getString(R.string.strNotificationDownloadSucc);
                    Beta.strNotificationDownloadError = context.getString(R.string.strNotificationDownloadError);
                    Beta.strNotificationHaveNewVersion = context.getString(R.string.strNotificationHaveNewVersion);

                    Beta.strNetworkTipsMessage = context.getString(R.string.strNetworkTipsMessage);
                    Beta.strNetworkTipsTitle = context.getString(R.string.strNetworkTipsTitle);
                    Beta.strNetworkTipsConfirmBtn = context.getString(R.string.strNetworkTipsConfirmBtn);
                    Beta.strNetworkTipsCancelBtn = context.getString(R.string.strNetworkTipsCancelBtn);

                    Beta.strUpgradeDialogVersionLabel = context.getString(R.string.strUpgradeDialogVersionLabel);
                    Beta.strUpgradeDialogFileSizeLabel = context.getString(R.string.strUpgradeDialogFileSizeLabel);
                    Beta.strUpgradeDialogUpdateTimeLabel = context.getString(R.string.strUpgradeDialogUpdateTimeLabel);
                    Beta.strUpgradeDialogFeatureLabel = context.getString(R.string.strUpgradeDialogFeatureLabel);

                    Beta.strUpgradeDialogUpgradeBtn = context.getString(R.string.strUpgradeDialogUpgradeBtn);
                    Beta.strUpgradeDialogInstallBtn = context.getString(R.string.strUpgradeDialogInstallBtn);
                    Beta.strUpgradeDialogRetryBtn = context.getString(R.string.strUpgradeDialogRetryBtn);
                    Beta.strUpgradeDialogContinueBtn = context.getString(R.string.strUpgradeDialogContinueBtn);
                    Beta.strUpgradeDialogCancelBtn = context.getString(R.string.strUpgradeDialogCancelBtn);
                }


                @Override
                public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {
                    com.d.logger.Logger.tag("Bugly").debug("Beta--onStart");
                }

                @Override
                public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                    // Parses newFeature as an AppUpgrade and shows the Chinese description only
                    // when the simplified language is exactly "zh-cn", and the other description
                    // for any other language. If the language is null the text stays empty. The
                    // result is rendered as HTML into the dialog view tagged
                    // "beta_upgrade_feature".
                    com.d.logger.Logger.tag("Bugly").debug("Beta--onResume newFeature = " + upgradeInfo);

                    AppUpgrade appUpgrade = CommandMessages.parseAppUpgrade(upgradeInfo.newFeature);
                    String tempStr = "";

                    String lang = DeviceUtil.getSimpleLanguage();
                    if (lang != null) {
                        if (lang.trim().equals("zh-cn")) {
                            tempStr = appUpgrade.getDescription();
                        } else {
                            tempStr = appUpgrade.getEdescription();
                        }
                    }
                    com.d.logger.Logger.tag("Bugly").debug("Beta--onResume newFeature = " + tempStr);

                    TextView featuretView = view.findViewWithTag("beta_upgrade_feature");
                    featuretView.setText(StringUtils.fromHtml(tempStr));
                }

                @Override
                public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {

                    com.d.logger.Logger.tag("Bugly").debug("Beta--onPause");
                }

                @Override
                public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {
                    com.d.logger.Logger.tag("Bugly").debug("Beta--onStop");
                }

                @Override
                public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {
                    com.d.logger.Logger.tag("Bugly").debug("Beta--onDestroy");
                }
            };
            /***** Beta高级设置 *****/
            Beta.enableHotfix = true;
            // true表示app启动自动检测并下载补丁；false表示不会自动检测补丁
            Beta.canAutoDownloadPatch = true;
            //true表示补丁下载成功后自动应用；false表示需要调用应用补丁接口
            Beta.canAutoPatch = true;
            //设置是否提示用户重启
            Beta.canNotifyUserRestart = false;
            // Every patch callback only writes a log line; downloading and applying patches follow
            // the Beta flags set just above.
            Beta.betaPatchListener = new BetaPatchListener() {
                @Override
                public void onPatchReceived(String patchFileUrl) {
                    com.d.logger.Logger.tag("Bugly").debug("补丁下载地址" + patchFileUrl);
                }

                @Override
                public void onDownloadReceived(long savedLength, long totalLength) {
                    // Shows progress as a whole percentage after the downloading text. For
                    // example, 512 of 2048 bytes gives 512*100/2048 = 25, shown as "<downloading
                    // text> 25%". A total length of 0 gives 0 instead of dividing by zero. From
                    // Android O onward the display-category locale is used.
                    String message = String.format(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Locale.getDefault(Locale.Category.DISPLAY)
                            : Locale.getDefault(), "%s %d%%",
                            Beta.strNotificationDownloading,
                            (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength));
                    com.d.logger.Logger.tag("Bugly").debug(message);
                }

                @Override
                public void onDownloadSuccess(String msg) {
                    com.d.logger.Logger.tag("Bugly").debug("补丁下载成功");
                }

                @Override
                public void onDownloadFailure(String msg) {
                    com.d.logger.Logger.tag("Bugly").debug("补丁下载失败");
                }

                @Override
                public void onApplySuccess(String msg) {
                    com.d.logger.Logger.tag("Bugly").debug("补丁应用成功");
                }

                @Override
                public void onApplyFailure(String msg) {
                    com.d.logger.Logger.tag("Bugly").debug("补丁应用失败");
                }

                @Override
                public void onPatchRollback() {
                    com.d.logger.Logger.tag("Bugly").debug("补丁回滚");
                }
            };
            Bugly.setIsDevelopmentDevice(getApplication(), false);
            Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);
        }
    }

    public Mesh getMesh() {
        return mMesh;
    }

    /**
     * A null mesh, or one equal to the current mesh, is ignored, so listeners get no reset event
     * and the service is not set up again. Otherwise the new mesh is stored, a reset event is
     * sent, and then it is pushed into the running service.
     */
    public void setupMesh(Mesh mesh) {
        if (mesh == null || mesh.equals(this.mMesh)) {
            return;
        }
        this.mMesh = mesh;
        this.dispatchEvent(new MeshEvent(this, "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET", null));
        createMesh();
    }

    /**
     * Mesh data is pushed into the service before the superclass handles service creation, so the
     * superclass's handling already finds the network keys and nodes set.
     */
    @Override
    protected void onServiceCreated() {
        createMesh();
        super.onServiceCreated();
    }

    /**
     * Nothing happens unless the mesh service is running and a mesh is loaded. Provisioning
     * parameters and the local address go in first, then the node records built from the current
     * home detail are reattached, and finally the app key is bound to its net key index.
     */
    private void createMesh() {
        if (ServiceUtils.isServiceRunning(AppConfig.meshServiceClassName) && mMesh != null) {
            com.d.logger.Logger.info("BaseApplication createMesh type: " + mMesh.getOnlineCountInAll());
            byte[] pvData = ProvisionDataGenerator.getProvisionData(mMesh.networkKey,
                    mMesh.netKeyIndex,
                    mMesh.ivUpdateFlag,
                    mMesh.ivIndex,
                    mMesh.localAddress);
            MeshService.getInstance().meshProvisionParSetDir(pvData, pvData.length);
            MeshService.getInstance().setLocalAddress(mMesh.localAddress);
            com.d.logger.Logger.info("BaseApplication localAddress: " + mMesh.localAddress);
            com.d.logger.Logger.info("BaseApplication netKeyIndex: " + mMesh.netKeyIndex);
            byte[][] nodes_data = null;
            // Nodes come from the stored home detail and not from mMesh.devices. If no home detail
            // is set, the result may be null, and it is passed to reattachNodes without a check.
            nodes_data = MeshConfigConverter.toVcNodeInfoArray(BaseApplication.getInstance().getMeshHomeDetail());

            if (nodes_data != null) {
                for (int i = 0; i < nodes_data.length; i++) {
                    TelinkLog.d("node data: " + i + " -- " + Arrays.bytesToHexString(nodes_data[i], ":"));
                }
            }
            MeshService.getInstance().reattachNodes(nodes_data);
            MeshService.getInstance().resetAppKey(mMesh.appKeyIndex, mMesh.netKeyIndex, mMesh.appKey);
        }
    }

    /**
     * On disconnect every device's on/off state is reset to -1 (unknown) and its lum and temp to
     * 0, so the UI stops showing stale state. The superclass then gets every event, whatever its
     * type.
     */
    @Override
    protected void onMeshEvent(Intent event) {
        String eventType = event.getStringExtra("com.telink.sig.mesh.EXTRA_EVENT_TYPE");
        switch (eventType) {
            case "com.telink.sig.mesh.DISCONNECTED":
                if (this.mMesh == null || this.mMesh.devices == null) {
                    break;
                }
                for (DeviceInfo info : this.mMesh.devices) {
                    info.setOnOff(-1);
                    info.lum = 0;
                    info.temp = 0;
                }
        }
        super.onMeshEvent(event);
    }

    /**
     * The IV index is read from an extra whose key matches the event type string; -1 means it was
     * not present. The new index is only stored in mMesh when the type matches, the value is
     * present and a mesh is loaded. This override does not call the superclass.
     */
    @Override
    protected void onSettingEvent(Intent event) {
        String type = event.getStringExtra("com.telink.sig.mesh.EXTRA_EVENT_TYPE");
        int ivIndex = event.getIntExtra("com.telink.sig.mesh.EVENT_TYPE_IV_UPDATE", -1);
        if ("com.telink.sig.mesh.EVENT_TYPE_IV_UPDATE".equals(type)) {
            if (ivIndex != -1) {
                if (this.mMesh != null) {
                    this.mMesh.ivIndex = ivIndex;
                }
            }
        }
    }

    /**
     * Builds a NotificationEvent from the raw bytes and the parsed info, updates the matching
     * DeviceInfo and records whether its state changed before dispatching. With no mesh or device
     * list, the event is still dispatched, marked as unchanged.
     */
    @Override
    protected void onNotificationRsp(Intent event) {
        byte[] data = event.getByteArrayExtra("com.telink.sig.mesh.EXTRA_NOTIFY_RAW");
        NotificationInfo info = (NotificationInfo) event.getSerializableExtra("com.telink.sig.mesh.EXTRA_NOTIFY_INFO");

        NotificationEvent notificationEvent = new NotificationEvent(this, data, info);
        com.d.logger.Logger.info("BaseApplication onNotificationRsp type: " + notificationEvent.getType());
        if (this.mMesh == null || this.mMesh.devices == null) {
            notificationEvent.setStatusChanged(false);
            this.dispatchEvent(notificationEvent);
            return;
        }
        NotificationInfo nInfo = notificationEvent.getNotificationInfo();
        // When the info or its params are missing, the method returns without dispatching any
        // event.
        if (nInfo == null || nInfo.params == null) {
            return;
        }
        boolean changed = false;

        byte[] params = notificationEvent.getNotificationInfo().params;
        switch (notificationEvent.getType()) {
            case "com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS":
                // A 1-byte payload holds the on/off value itself; longer payloads hold it in the
                // second byte. For example, params {0x00, 0x01} gives 1.
                byte onOff = params.length == 1 ? params[0] : params[1];
                com.d.logger.Logger.info("BaseApplication EVENT_TYPE_DEVICE_ON_OFF_STATUS srcAdr:" + notificationEvent.getNotificationInfo().srcAdr + " onOff: " + onOff);
                // The label lets the matching device end the whole device loop. Element entries in
                // eleOnOffMap are updated for every device checked up to that point, but only a
                // device whose primary address equals srcAdr stops the loop and sets changed, even
                // when its on/off value was already the same.
                find:
                for (DeviceInfo n : this.mMesh.devices) {
                    List<Integer> elementList = n.getOnOffEleAdrList();
                    if (ListUtils.isEmpty(elementList)) {
                        continue;
                    }

                    for (int ele : elementList) {
                        if (ele == notificationEvent.getNotificationInfo().srcAdr) {
                            n.eleOnOffMap.put(ele, onOff);
                        }
                    }

                    if (n.meshAddress == notificationEvent.getNotificationInfo().srcAdr) {
                        if (n.getOnOff() != onOff) {
                            n.setOnOff(onOff);
                        }
                        changed = true;
                        break find;
                    }

                }
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_DEVICE_LEVEL_STATUS":
                // params[2],params[3]
                int srcAdr = notificationEvent.getNotificationInfo().srcAdr;
                int presentLevel;
                // The level is a little-endian 16-bit value, read from bytes 2–3 when there are at
                // least four bytes and from bytes 0–1 otherwise. For example, {.., .., 0x34, 0x12}
                // gives 0x1234 = 4660. Casting it to short turns values of 0x8000 and above
                // negative, so 0x8000 becomes -32768.
                if (params.length >= 4) {
                    presentLevel = ((params[3] & 0xFF) << 8) | (params[2] & 0xFF);
                } else {
                    presentLevel = ((params[1] & 0xFF) << 8) | (params[0] & 0xFF);
                }

                byte val = getMeshLib().level2Lum((short) presentLevel);
                com.d.logger.Logger.debug("level status val: " + val + " -- " + (short) presentLevel);
                for (DeviceInfo n : this.mMesh.devices) {
                    // Element addresses run in order from the node's mesh address, one per element
                    // in the composition data. For example, with meshAddress 0x0010 and three
                    // elements, srcAdr 0x0012 matches the third element. That element's
                    // lightness-server model sets type 0, and its CTL-temperature model sets type
                    // 1.
                    int eleAdr = n.meshAddress;
                    if (n.nodeInfo != null) {
                        // 0: lightness element, 1: ctl temperature element
                        int type = -1;
                        for (NodeInfo.Element e : n.nodeInfo.cpsData.elements) {
                            if (eleAdr == srcAdr) {
                                if (e.containModel(SigMeshModel.SIG_MD_LIGHTNESS_S.modelId))
                                    type = 0;
                                else if (e.containModel(SigMeshModel.SIG_MD_LIGHT_CTL_TEMP_S.modelId))
                                    type = 1;
                                break;
                            }
                            eleAdr++;
                        }

                        // Type -1 means srcAdr is not one of this node's elements, or the matching
                        // element has neither model, and the device is left as it is. A lum value
                        // of 0 or below only turns the device off and keeps its last lum.
                        switch (type) {
                            case 0:
                                com.d.logger.Logger.debug("update type lum");
                                if (val <= 0) {
                                    n.setOnOff(0);
                                    changed = true;
                                    break;
                                } else {
                                    n.setOnOff(1);
                                }
                                n.lum = val;
                                changed = true;
                                break;
                            case 1:
                                com.d.logger.Logger.debug("update type temp");
                                n.temp = val;
                                changed = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_LIGHTNESS_STATUS_NOTIFY":
                // Same byte layout as the level case. The lightness value is converted to lum, and
                // only the device whose primary address equals srcAdr is updated.
                if (params.length >= 4) {
                    presentLevel = ((params[3] & 0xFF) << 8) | (params[2] & 0xFF);
                } else {
                    presentLevel = ((params[1] & 0xFF) << 8) | (params[0] & 0xFF);
                }
                byte lum = getMeshLib().lightness2Lum((short) presentLevel);
                for (DeviceInfo n : this.mMesh.devices) {
                    if (n.meshAddress == notificationEvent.getNotificationInfo().srcAdr) {
                        // A known on/off state with the same lum ends the search with changed
                        // still false, so listeners are told nothing changed. A lum of 0 or below
                        // turns the device off without overwriting its stored lum.
                        if (n.getOnOff() != -1 && n.lum == lum) {
                            break;
                        }
                        if (lum <= 0) {
                            n.setOnOff(0);
                        } else {
                            n.setOnOff(1);
                            n.lum = lum;
                        }
                        changed = true;
                        break;
                    }
                }
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_CTL_STATUS_NOTIFY":
                // A payload that the parser cannot read returns early, and no event is dispatched.
                CtlStatusNotificationParser.CtlInfo ctlInfo = CtlStatusNotificationParser.create().parse(params);
                if (ctlInfo == null) {
                    return;
                }
                for (DeviceInfo deviceInfo : this.mMesh.devices) {
                    if (deviceInfo.meshAddress == notificationEvent.getNotificationInfo().srcAdr) {
                        // if the state is unknown or lum/temp changed, the status counts as changed
                        changed = deviceInfo.getOnOff() == -1 || ctlInfo.lum != deviceInfo.lum || ctlInfo.temp != deviceInfo.temp;
                        // lum is only stored when it is positive, so a device that has been turned
                        // off keeps its last brightness. temp is always overwritten.
                        if (ctlInfo.lum > 0) {
                            deviceInfo.setOnOff(1);
                            deviceInfo.lum = ctlInfo.lum;
                        } else {
                            deviceInfo.setOnOff(0);
                        }
                        deviceInfo.temp = ctlInfo.temp;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // Listeners get the flag along with the event and can skip refreshing when nothing
        // changed.
        notificationEvent.setStatusChanged(changed);
        this.dispatchEvent(notificationEvent);
    }

    private void initLogger() {
        // Log lines use the app tag, show one method line per entry and leave out thread info.
        com.d.logger.PrettyFormatStrategy logConfig = com.d.logger.PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(0)
                .tag(MY_TAG)
                .build();

        // The adapter reports every priority and tag as not loggable, so nothing logged through
        // this Logger reaches the system log.
        com.d.logger.AndroidLogAdapter logAdapter = new com.d.logger.AndroidLogAdapter(logConfig) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        };
        com.d.logger.Logger.addAdapter(logAdapter);
        // 关闭Telink底层日志
        TelinkLog.ENABLE = false;
    }

    public ElinkDeviceInfo getCurElinkDeviceInfo() {
        return curElinkDeviceInfo;
    }

    public void setCurElinkDeviceInfo(ElinkDeviceInfo curElinkDeviceInfo) {
        this.curElinkDeviceInfo = curElinkDeviceInfo;
    }

    public NetworkReceiver getNetworkReceiver() {
        return mNetworkReceiver;
    }

    public boolean getCloseSocketService() {
        return isCloseSocketService;
    }

    public void setCloseSocketService(boolean closeSocketService) {
        isCloseSocketService = closeSocketService;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public MeshHomeDetail getMeshHomeDetail() {
        return meshHomeDetail;
    }

    public void setMeshHomeDetail(MeshHomeDetail meshHomeDetail) {
        this.meshHomeDetail = meshHomeDetail;
    }


    public List<MeshHomeEntity> getMeshHomes() {
        return meshHomes;
    }


    public List<MeshHomeDetail> getMeshHomeDetailList() {
        return meshHomeDetails;
    }

    /**
     * Clears the homes, the mesh, the cached UUID, the current device and the home detail.
     * clientId, the socket-close flag and the network receiver are left as they are. The next
     * getLocalUUID call reloads the UUID from preferences.
     */
    public void release() {
        meshHomes.clear();
        meshHomeDetails.clear();
        mMesh = null;
        localUUID=null;
        curElinkDeviceInfo = null;
        meshHomeDetail = null;

    }
}
