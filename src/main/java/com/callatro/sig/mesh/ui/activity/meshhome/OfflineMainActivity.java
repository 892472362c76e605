/*
 * Shows the offline home screen for the current mesh: a tab pager with a default-group page first
 * and one page per distinct group. On each start it makes sure MeshService is running and reloads
 * the mesh detail and homes on an IO thread. Back on the main thread it refreshes the title and
 * pages and decides whether to hide the loading view. Mesh events registered in onCreate arrive in
 * performed. Service creation starts auto-connect to the first device, login queries on/off state,
 * and connect, disconnect and on/off reports are reposted on RxBus. Countdowns started with this
 * activity as callback end in onResult, and onDestroy undoes the registrations and stops the
 * service.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.functions.Func1;
import rx.Observable;

import butterknife.BindView;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.base.TitledFragmentAdapter;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.mesh.Group;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.control.Controller;
import com.callatro.sig.mesh.ui.fragment.DeviceListOfflineFragment;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.callatro.sig.mesh.util.TimeUtil;
import com.callatro.sig.mesh.util.permission.PermissionListener;
import com.callatro.sig.mesh.widget.AppBarOffsetListener;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.light.LeBluetooth;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.parameter.AutoConnectParameters;
import com.telink.sig.mesh.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Offline home screen: the mesh devices, one tab for the default group and one per group
public class OfflineMainActivity extends BaseActivity implements IntCallback,
        Controller, PermissionListener, EventListener<String> {

    @BindView(R.id.view_pager_devices)
    ViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout tabsLayout;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.tab_header_layout)
    LinearLayout tabHeaderLayout;

    /**
     * fragments and pageTitles are parallel lists where index i of each describes the same tab;
     * both are given to the adapter at construction and again through updateData after
     * populatePages refills them.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    private TitledFragmentAdapter pagerAdapter;
    /**
     * Holds the distinct groups behind tabs 1..n, in the order they appear in the mesh detail; tab
     * 0 has no entry here.
     */
    private List<Group> groups = new ArrayList<>();

    /**
     * Set true on SERVICE_CREATE and false on SERVICE_DESTROY in performed.
     */
    private boolean serviceCreated = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mesh_offline;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed onto the app's activity stack so that finishActivity, used here and in
        // onBackPressed, can close this screen through it.
        ActivityStack.getInstance().pushActivity(this);
        if (!LeBluetooth.getInstance().isSupport(getApplicationContext())) {
            showToastRes(R.string.ble_not_support);
            ActivityStack.getInstance().finishActivity(this);
        }
        // Before any connection is made, each known device has its on/off state set to -1 and its
        // lum and temp fields zeroed, so values kept from an earlier session are not shown as
        // current.
        Mesh mesh = BaseApplication.getInstance().getMesh();
        if (mesh != null && mesh.devices != null) {
            for (DeviceInfo deviceInfo : mesh.devices) {
                deviceInfo.setOnOff(-1);
                deviceInfo.lum = 0;
                deviceInfo.temp = 0;
            }
        }
        // Each type string registered here is one of the cases dispatched in performed; the single
        // removeEventListener(this) call in onDestroy drops all of them together.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.DISCONNECTED", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.CONNECT_SUCCESS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.MESH_EMPTY", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.SERVICE_CREATE", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.SERVICE_DESTROY", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CMD_PROCESSING", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CMD_ERROR_BUSY", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.AUTO_CONNECT_LOGIN", this);
        registerListeners();
    }

    @Override
    protected void initViews() {
        setSupportActionBar(mToolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        // Binding the tabs to the pager makes each tab take its label from the adapter's page
        // titles, which is why pageTitles must stay aligned with fragments.
        tabsLayout.setupWithViewPager(mViewPager);
        tabsLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), fragments, pageTitles);
        mViewPager.setAdapter(pagerAdapter);
        // ViewPager keeps up to this many pages alive on each side of the current one, so group
        // pages are not torn down and rebuilt while the user swipes between tabs.
        mViewPager.setOffscreenPageLimit(15);
        // Expanded gives a transparent bar with a white title and white home icon, and collapsed
        // gives the toolbar colour with grey ones. Any in-between state keeps the transparent
        // background but already uses the grey title and icon.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout,
                          AppBarState status) {
                com.d.logger.Logger.debug("--appBarLayout--state:" + status.name());
                if (status == AppBarState.EXPANDED) {
                    appBarLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.transparent_color));
                    toolbar_title.setTextColor(getResources().getColor(R.color.white));
                    mToolbar.setNavigationIcon(R.drawable.ic_home_white);
                } else if (status == AppBarState.COLLAPSED) {
                    appBarLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.tool_bar));
                    toolbar_title.setTextColor(getResources().getColor(R.color.title_grey));
                    mToolbar.setNavigationIcon(R.drawable.ic_home_gray);
                } else {
                    appBarLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.transparent_color));
                    toolbar_title.setTextColor(getResources().getColor(R.color.title_grey));
                    mToolbar.setNavigationIcon(R.drawable.ic_home_gray);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from another screen, so the service check and
        // the data reload repeat each time the screen becomes visible.
        super.onStart();
        startMeshService();
        loadMeshData();
    }

    private void loadMeshData() {
        // A 10-step countdown tagged 1 is started with this activity as callback; onResult's case
        // 1 hides the loading view, which covers the case where handleResult leaves it shown.
        showLoading();
        startCountdown(10, 1, this);
        // The emitted 1 only triggers the chain. The first observeOn moves both file loads in map
        // onto the IO scheduler, and the second brings the result back to the main thread before
        // any view is touched.
        Observable.just(1)
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer ignored) {
                        MeshConfigConverter.loadMeshDetail();
                        MeshConfigConverter.loadMeshHomes();
                        return 1;
                    }

                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)) // ends when the screen is destroyed
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object result) {
                        handleResult((Integer) result);
                    }

                    // After the load, the service check runs again with the newly loaded state,
                    // then the title and tabs are rebuilt. Loading is hidden at once only when the
                    // home has at most one node (0 or 1 nodes: hidden; 3 nodes: left to the
                    // countdown). getNodes() must not return null here.
                    public void handleResult(Integer result) {
                        startMeshService();
                        updateTitle();
                        refreshDeviceLists();
                        MeshHomeDetail myMesh = BaseApplication.getInstance().getMeshHomeDetail();
                        if (myMesh != null && myMesh.getNodes().size() <= 1) {
                            hideLoading();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the service only when ServiceUtils does not report it running and a mesh exists; on
     * API 26 and above the platform requires startForegroundService for this start.
     */
    private void startMeshService() {
        if (!ServiceUtils.isServiceRunning(AppConfig.meshServiceClassName) && BaseApplication.getInstance().getMesh() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(new Intent(this, MeshService.class));
            } else {
                com.d.logger.Logger.tag("OfflineMainActivity").debug("---startMeshService---");
                startService(new Intent(this, MeshService.class));
            }
        }
    }

    public void refreshDeviceLists() {
        // If the home detail is null, populatePages returns without touching the lists, and
        // updateData then receives the previous tab data unchanged.
        populatePages();
        pagerAdapter.updateData(fragments, pageTitles);
    }

    private void updateTitle() {
        MeshHomeDetail myMesh = BaseApplication.getInstance().getMeshHomeDetail();
        // Without a home detail, the title falls back to the default devices string instead of a
        // mesh name.
        if (myMesh == null) {
            toolbar_title.setText(R.string.default_devices_title);
        } else {
            toolbar_title.setText(myMesh.getMeshName());
        }
    }

    /**
     * Example: groups [A, B, A] in the mesh detail give titles [default, A, B] and three
     * fragments, with the first built from a null group.
     */
    private void populatePages() {
        MeshHomeDetail myMesh = BaseApplication.getInstance().getMeshHomeDetail();
        if (myMesh == null) {
            return;
        }
        pageTitles.clear();
        fragments.clear();
        // groups is rebuilt from the mesh detail on each refresh, de-duplicated through
        // Group.equals, so a deleted or renamed group leaves no stale tab.
        groups.clear();
        for (Group group : myMesh.getGroups()) {
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        // The default page is always added first, so tab index i >= 1 maps to groups.get(i - 1).
        pageTitles.add(getString(R.string.default_group));
        DeviceListOfflineFragment defaultGroupFragment = DeviceListOfflineFragment.newInstance(null);
        fragments.add(defaultGroupFragment);

        for (Group group : groups) {
            pageTitles.add(group.getName());
            DeviceListOfflineFragment groupFragment = DeviceListOfflineFragment.newInstance(group);
            fragments.add(groupFragment);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the superclass handles back, the activity is also removed through the activity
        // stack it was pushed onto in onCreate.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the eleven event registrations from onCreate, stops the MeshService started by
        // startMeshService, then calls release on the application object.
        BaseApplication.getInstance().removeEventListener(this);
        stopService(new Intent(this, MeshService.class));
        BaseApplication.getInstance().release();
    }


    private void registerListeners() {
    }

    /**
     * The codes handled here match the second argument passed to startCountdown: 1 by loadMeshData
     * and 2 by reset.
     */
    @Override
    public void onResult(int resultCode) {
        switch (resultCode) {
            case 1:
                hideLoading();
                break;
            // Code 2 follows reset's 20-step switch-connect wait, so besides hiding the loading
            // view a timeout error is shown before the service is idled.
            case 2:
                hideLoading();
                showError(R.string.connect_Timeout, R.drawable.ic_toast_failed);
                //断开连接，进入低功耗模式
                MeshService.getInstance().idle(true);
                break;
        }
    }

    @Override
    public void onStringEvent(String s) {
    }


    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onNotice(String s) {

    }

    /**
     * Only the first device's MAC goes into the address set, so devices [X, Y] give
     * {X.macAddress}. With update true the running auto-connect gets new parameters (kick-out
     * confirm); with false auto-connect is started (service create). An empty or null list does
     * nothing, but getMesh() must not be null.
     */
    private void startAutoConnect(boolean update) {
        com.d.logger.Logger.tag("OfflineMainActivity").debug("OfflineMainActivity--autoConnect update:" + update);
        List<DeviceInfo> devices = BaseApplication.getInstance().getMesh().devices;
        if (!ListUtils.isEmpty(devices)) {
            Set<String> macs = new HashSet<>();
            macs.add(devices.get(0).macAddress);
            AutoConnectParameters connectParameters = AutoConnectParameters.getDefault(macs);
            if (update) {
                MeshService.getInstance().updateAutoConnectParams(connectParameters);
            } else {
                MeshService.getInstance().autoConnect(connectParameters);
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event type string; types not listed, and the ones that only log, cause
        // no further action.
        switch (event.getType()) {
            case "com.telink.sig.mesh.MESH_EMPTY":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_MESH_EMPTY");
                break;
            case "com.telink.sig.mesh.AUTO_CONNECT_LOGIN":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_AUTO_CONNECT_LOGIN");
                com.d.logger.Logger.tag("OfflineMainActivity").verbose("发送getOnOff命令时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
                // Right after auto-connect login, on/off state is requested with destination
                // 0xFFFF, the Bluetooth mesh all-nodes address.
                MeshService.getInstance().getOnOff(0xFFFF, 0, null);
                break;
            case "com.telink.sig.mesh.SERVICE_CREATE":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_SERVICE_CREATE");
                // Auto-connect is begun only once the service reports it exists, since it goes
                // through MeshService.getInstance().
                startAutoConnect(false);
                serviceCreated = true;
                break;
            case "com.telink.sig.mesh.SERVICE_DESTROY":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("OfflineMainActivity#EVENT_TYPE_SERVICE_DESTROY");
                serviceCreated = false;
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_CMD_PROCESSING":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_CMD_PROCESSING");
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_CMD_COMPLETE");
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_CMD_ERROR_BUSY":
                com.d.logger.Logger.error("CMD busy");
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM":
                // A kick-out confirm replaces the parameters of the running auto-connect instead
                // of starting a new one.
                startAutoConnect(true);
                break;
            case "com.telink.sig.mesh.CONNECT_SUCCESS":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_CONNECT_SUCCESS");
                // This event and the on/off and disconnect ones below are reposted on RxBus under
                // their own type string, so RxBus subscribers receive them without registering
                // with the application.
                RxBus.getInstance().post("com.telink.sig.mesh.CONNECT_SUCCESS", event);
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_DEVICE_ON_OFF_STATUS");
                RxBus.getInstance().post("com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS", event);
                break;
            case "com.telink.sig.mesh.DISCONNECTED":
                com.d.logger.Logger.tag("OfflineMainActivity").debug("#EVENT_TYPE_DISCONNECTED");
                RxBus.getInstance().post("com.telink.sig.mesh.DISCONNECTED", event);
                break;
        }
    }


    @Override
    public void start() {
    }

    @Override
    public void reset() {
        // Does nothing when the mesh has no devices. Otherwise it shows the switch-connect message
        // and starts a 20-step countdown tagged 2, which lands in onResult. getMesh() must not be
        // null.
        if (!ListUtils.isEmpty(BaseApplication.getInstance().getMesh().devices)) {
            showLoadingWithMessage(getString(R.string.switch_connect));
            startCountdown(20, 2, this);
        }
    }

    @Override
    public void close() {
        hideLoading();
        unsubscribeTimer();
    }

}
