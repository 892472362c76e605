/*
 * Runs the app's main screen: it holds a devices tab and a user tab in a bottom navigation bar,
 * starts the mesh service, and passes mesh-service events on to RxBus subscribers. onStart
 * registers this activity for the mesh event types and starts the service, and onStop removes
 * those registrations, so events only arrive between the two calls. onResume runs the permission
 * chain, makes sure Bluetooth is on, and may request the home list over the socket. The
 * serviceCreated flag is set by the service create and destroy events and gates auto-connect on
 * home updates. Loading waits end in onResult through the countdown's what code.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.control.Controller;
import com.callatro.sig.mesh.util.permission.PermissionListener;
import com.callatro.sig.mesh.util.permission.PermissionManager;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.ServiceUtils;
import com.callatro.sig.mesh.util.TimeUtil;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.ui.fragment.DevicesTabFragment;
import com.callatro.sig.mesh.ui.fragment.UserFragment;
import com.callatro.sig.mesh.widget.BottomNavigationViewEx;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.MeshEvent;
import com.telink.sig.mesh.light.LeBluetooth;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.parameter.AutoConnectParameters;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.util.Arrays;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements
		IntCallback, Controller, PermissionListener, EventListener<String> {
	/**
	 * Custom navigation view inflated with two items, which map to tab positions 0 and 1.
	 */
	private BottomNavigationViewEx bottomNavigation;
	/**
	 * Cached tab fragments. Null until selectTab first adds them, or until onCreate finds them
	 * again by tag after recreation.
	 */
	private DevicesTabFragment devicesFragment;
	private UserFragment userFragment;
	/**
	 * True between the SERVICE_CREATE and SERVICE_DESTROY events. event_update_home only
	 * auto-connects while it is set.
	 */
	private boolean serviceCreated = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews() {
		bottomNavigation = findViewById(R.id.tabhost);
		initBottomNavigation();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registering on ActivityStack lets finishActivity and finishAllActivities close this
		// screen from other places.
		ActivityStack.getInstance().pushActivity(this);
		// After recreation the fragment manager still holds the old fragments. Looking them up by
		// the tags used in selectTab stops a second copy being added. Bundle.getInt returns 0 for
		// a missing key, which falls back to the devices tab.
		if (savedInstanceState != null) {
			devicesFragment = (DevicesTabFragment) getSupportFragmentManager()
					.findFragmentByTag(DevicesTabFragment.class.getName());
			userFragment= (UserFragment) getSupportFragmentManager()
					.findFragmentByTag(UserFragment.class.getName());
			selectTab(savedInstanceState.getInt("position"));
		} else {
			selectTab(0);
		}

		// finishActivity does not return early, so the rest of onCreate still runs on devices
		// without BLE.
		if (!LeBluetooth.getInstance().isSupport(getApplicationContext())) {
			showToastRes(R.string.ble_not_support);
			ActivityStack.getInstance().finishActivity(this);
		}
		// Sets each cached device's on/off to -1 and lum/temp to 0 before any status arrives, so
		// values left from an earlier run are not kept.
		Mesh mesh = BaseApplication.getInstance().getMesh();
		if (mesh != null && mesh.devices != null) {
			for (DeviceInfo deviceInfo : mesh.devices) {
				deviceInfo.setOnOff(-1);
				deviceInfo.lum = 0;
				deviceInfo.temp = 0;
			}
		}

		// Subscribes once per activity instance, unlike the mesh listeners, which are added in
		// every onStart.
		registerHomeEvents();
	}

	/**
	 * Starts the service only when it is not already running and a mesh exists. Calling it again
	 * after mesh detail arrives therefore starts the service once the mesh becomes available.
	 */
	private void startMeshService() {
		if (!ServiceUtils.isServiceRunning(AppConfig.meshServiceClassName)
				&& BaseApplication.getInstance().getMesh() != null) {
			// From API 26 the foreground variant is used, and the service is then expected to call
			// startForeground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(MainActivity.this, MeshService.class));
			} else {
				Logger.tag("MainActivity").debug("---startMeshService---");
				startService(new Intent(MainActivity.this, MeshService.class));
			}
		}
	}

	/**
	 * Sends the home-list request with the stored account name, login token and user id. Its
	 * replies come back as the event_get_home_list_* and event_get_mesh_detail_success events
	 * handled in registerHomeEvents.
	 */
	private void sendUserInfo() {
		int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");
		SocketClient.sendData(CommandMessages.buildHomeListRequest(AppConfig.getAccountName(), AppConfig.getLoginToken(), userId));
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.UPDATE_FIRMWARE_VERSION", this);

		Logger.tag("MainActivity").debug("---onStart startMeshService---");
		// With no cached homes, the refresh flag is set. onResume runs after onStart, so its
		// refreshOnResume then requests the list.
		if (ListUtils.isEmpty(BaseApplication.getInstance().getMeshHomes())) {
			SecurePrefs.putBoolean(BaseApplication.context(), "refresh", true);
		}
		startMeshService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Permissions are checked in a chain: storage, then location, then phone state, with at
		// most one step per resume. Once storage is granted, onRequestAllow continues with
		// location.
		if (!PermissionManager.getInstance().forActivity(this)
				.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PermissionManager.getInstance().forActivity(this)
					.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else if (!PermissionManager.getInstance().forActivity(this)
				.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			PermissionManager.getInstance().forActivity(this)
					.request(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		} else if (!PermissionManager.getInstance().forActivity(this)
				.isGranted(Manifest.permission.READ_PHONE_STATE)) {
			PermissionManager.getInstance().forActivity(this)
					.request(this, Manifest.permission.READ_PHONE_STATE);
		}

		// If Bluetooth is off, the code asks to enable it. When enable returns false the activity
		// closes, and the home-list refresh is skipped.
		if (LeBluetooth.getInstance().isEnabled()) {
			refreshOnResume();
		} else {
			if (LeBluetooth.getInstance().enable(this)) {
				refreshOnResume();
			} else {
				ActivityStack.getInstance().finishActivity(this);
			}
		}
	}

	/**
	 * Does nothing offline or when the refresh flag is false. Clearing the flag after sending
	 * means a later resume only requests again once onStart sets it (for example, while the home
	 * list is still empty).
	 */
	private void refreshOnResume() {
		if (NetworkUtils.isNetworkAvailable()
				&& SecurePrefs.getBoolean(BaseApplication.context(), "refresh")) {
			showLoading();
			// times out after 10 seconds with what = 1
			startCountdown(10, 1, this);
			sendUserInfo();
			SecurePrefs.putBoolean(BaseApplication.context(), "refresh", false);
		}
	}

	private void initBottomNavigation() {
		bottomNavigation.inflateMenu(R.menu.normal_mode_tab);
		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				// Menu ids other than devices and me select nothing. Returning true still marks
				// the item as selected.
				switch (item.getItemId()) {
					case R.id.devices: {
						selectTab(0);
						break;
					}
					case R.id.me: {
						selectTab(1);
						break;
					}
				}
				return true;
			}
		});

		bottomNavigation.setShiftMode(true);
		bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		bottomNavigation.setItemHorizontalTranslationEnabled(false);
	}

	/**
	 * Hides every existing fragment, then adds the chosen one on first use or shows it again. The
	 * fragments are never removed, so their state survives tab switches. A position other than 0
	 * or 1 commits with every fragment hidden.
	 */
	private void selectTab(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);

		switch (position) {
			case 0: {
				if (devicesFragment == null) {
					devicesFragment = DevicesTabFragment.getInstance();
					// The class name is the tag that onCreate uses to find this fragment after
					// recreation.
					transaction.add(R.id.container, devicesFragment,
							DevicesTabFragment.class.getName());
				} else {
					transaction.show(devicesFragment);
				}
				break;
			}
			case 1: {
				if (userFragment == null) {
					userFragment = UserFragment.getInstance();
					transaction.add(R.id.container, userFragment, UserFragment.class.getName());
				} else {
					transaction.show(userFragment);
				}
				break;
			}
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (devicesFragment != null) {
			transaction.hide(devicesFragment);
		}
		if (userFragment != null) {
			transaction.hide(userFragment);
		}
	}

	@Override
	public void performed(Event<String> event) {
		String message;
		switch (event.getType()) {
			case "com.telink.sig.mesh.MESH_EMPTY":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_MESH_EMPTY");
				break;
			case "com.telink.sig.mesh.AUTO_CONNECT_LOGIN":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_AUTO_CONNECT_LOGIN");
				Logger.tag("MainActivity").verbose("发送getOnOff命令时间 ==>" + TimeUtil.formatMillis(System.currentTimeMillis()));
				// Asks the mesh for on/off state once auto-connect login completes. Replies arrive
				// as EVENT_TYPE_DEVICE_ON_OFF_STATUS and are forwarded below.
				MeshService.getInstance().getOnOff(0xFFFF, 0, null);
				break;
			case "com.telink.sig.mesh.SERVICE_CREATE":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_SERVICE_CREATE");
				// autoConnect runs before the flag is set, so an event_update_home handled at the
				// same moment is not affected by this call.
				autoConnect(false);
				serviceCreated = true;
				break;
			case "com.telink.sig.mesh.SERVICE_DESTROY":
				Logger.tag("MainActivity").debug("MainActivity#EVENT_TYPE_SERVICE_DESTROY");
				serviceCreated = false;
				break;
			case "com.telink.sig.mesh.EVENT_TYPE_CMD_PROCESSING":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_CMD_PROCESSING");
				break;
			case "com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_CMD_COMPLETE");
				break;
			case "com.telink.sig.mesh.EVENT_TYPE_CMD_ERROR_BUSY":
				Logger.error("CMD busy");
				break;
			case "com.telink.sig.mesh.EVENT_TYPE_KICK_OUT_CONFIRM":
				// With true, autoConnect updates the parameters of the running auto-connect
				// instead of starting a new one.
				autoConnect(true);
				break;
			case "com.telink.sig.mesh.CONNECT_SUCCESS":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_CONNECT_SUCCESS");
				// Connection and status events are reposted to RxBus under the same type string,
				// unchanged, for subscribers outside this activity.
				RxBus.getInstance().post("com.telink.sig.mesh.CONNECT_SUCCESS", event);
				break;
			case "com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_DEVICE_ON_OFF_STATUS");
				RxBus.getInstance().post("com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS", event);
				break;
			case "com.telink.sig.mesh.DISCONNECTED":
				Logger.tag("MainActivity").debug("#EVENT_TYPE_DISCONNECTED");
				RxBus.getInstance().post("com.telink.sig.mesh.DISCONNECTED", event);
				break;
			case "com.telink.sig.mesh.UPDATE_FIRMWARE_VERSION":
				// The cast assumes this event type always arrives as a MeshEvent that carries a
				// device.
				byte[] version = ((MeshEvent) event).getDeviceInfo().getFirmwareVersion();
				message = Arrays.bytesToHexString(version, ":");
				Logger.tag("MainActivity").info("EVENT_TYPE_UPDATE_FIRMWARE_VERSION  = " + message);
				checkFirmwareUpdate(version);
				break;
		}
	}

	/**
	 * Targets only the first device's MAC address. An empty device list does nothing. getMesh()
	 * must not be null here.
	 */
	private void autoConnect(boolean updateVersion) {
		Logger.tag("MainActivity").debug("MainActivity--autoConnect update:" + updateVersion);
		List<DeviceInfo> deviceInfoList = BaseApplication.getInstance().getMesh().devices;
		if (!ListUtils.isEmpty(deviceInfoList)) {
			Set<String> meshAddressList = new HashSet<>();
			meshAddressList.add(deviceInfoList.get(0).macAddress);
			AutoConnectParameters parameters = AutoConnectParameters.getDefault(meshAddressList);
			if (updateVersion) {
				MeshService.getInstance().updateAutoConnectParams(parameters);
			} else {
				MeshService.getInstance().autoConnect(parameters);
			}
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	private void handleBackPress() {
		// The window is 2000 ms. With the first press at t=10000 a toast shows and the time is
		// stored. A press at 11500 (difference 1500) closes the activity. A press at 12500
		// (difference 2500) shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			showToastRes(R.string.press_back_twice_to_exit_app);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			ActivityStack.getInstance().finishActivity(MainActivity.this);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

		// Removes every registration made in onStart, so a restarted activity does not receive
		// each event twice.
		BaseApplication.getInstance().removeEventListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The activity does not read grantResults itself; PermissionManager receives them.
		PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.tag("MainActivity").debug("--onDestroy--");
		devicesFragment = null;
		userFragment = null;
		// Passing null detaches the manager from this activity, so it no longer refers to the
		// destroyed instance.
		PermissionManager.getInstance().forActivity(null);
		stopService(new Intent(MainActivity.this, MeshService.class));
		// The close flag is set before SocketService is stopped, so it is already in place when
		// the service shuts down.
		BaseApplication.getInstance().setCloseSocketService(true);
		stopService(new Intent(MainActivity.this, SocketService.class));
		BaseApplication.getInstance().release();
	}

	/**
	 * Starting at 0 makes the first back press always fall in the toast branch.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onRequestAllow(String permissionTag) {
		Logger.tag("MainActivity").debug("--onRequestAllow--permissionName:" + permissionTag);
		if (!PermissionManager.getInstance().forActivity(this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			PermissionManager.getInstance().forActivity(this).request(this,
					Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	@Override
	public void onRequestRefuse(String permissionTag) {
		Logger.tag("MainActivity").debug("--onRequestRefuse--permissionName:" + permissionTag);
		// Refusing storage, coarse location or phone state closes the activity. Any other tag,
		// such as fine location, is only logged.
		if (permissionTag.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
			permissionTag.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ||
			permissionTag.equals(Manifest.permission.READ_PHONE_STATE)) {
			ActivityStack.getInstance().finishActivity(this);
		}
	}

	@Override
	public void onRequestNoAsk(String permissionTag) {
		Logger.tag("MainActivity").debug("--onRequestNoAsk--permissionName:" + permissionTag);
		// Only storage and coarse location open the reminder screen, which reads the tag from the
		// permission_tag extra. Any other permission is only logged.
		switch (permissionTag) {
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:{
				Intent intent = new Intent(this, PermissionReminderActivity.class);
				intent.putExtra("permission_tag", Manifest.permission.WRITE_EXTERNAL_STORAGE);
				startActivity(intent);
				break;
			}
			case Manifest.permission.ACCESS_COARSE_LOCATION:{
				Intent intent = new Intent(this, PermissionReminderActivity.class);
				intent.putExtra("permission_tag", Manifest.permission.ACCESS_COARSE_LOCATION);
				startActivity(intent);
				break;
			}
		}
	}


	private void registerHomeEvents() {
		EventBus.subscribe("event_get_home_list_empty", new Action1<Integer>() {
			@Override
			public void call(Integer payload) {
				// Each handler checks isFinishing so a late socket reply does not touch a closing
				// activity.
				if (!isFinishing()) {
					hideLoading();
					showToast("no data");
				}
			}
		}, this);

		EventBus.subscribe("event_get_home_list_failed", new Action1<Integer>() {
			@Override
			public void call(Integer errorCode) {
				if (!isFinishing()) {
					hideLoading();
					showToast("error");
				}
			}
		}, this);

		EventBus.subscribe("event_get_mesh_detail_success", new Action1<Integer>() {
			@Override
			public void call(Integer payload) {
				if (!isFinishing()) {
					// The mesh may have been null in onStart, so the service is started again now
					// that details have arrived.
					startMeshService();
					refreshDevices();
					MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
					// With more than one node the loading view stays up; the countdown from
					// refreshOnResume or close() hides it.
					if (meshHomeDetail != null && meshHomeDetail.getNodes().size() <= 1) {
						hideLoading();
					}
				}
			}
		}, this);

		EventBus.subscribe("event_update_home", new Action1<String>() {
			@Override
			public void call(String meshName) {
				if (!isFinishing()) {
					List<DeviceInfo> deviceInfoList = BaseApplication.getInstance().getMesh().devices;
					// Auto-connect here runs only when the mesh holds exactly one device and the
					// service already exists. Otherwise the SERVICE_CREATE event starts it later.
					if (!ListUtils.isEmpty(deviceInfoList) && deviceInfoList.size() == 1) {
						if (serviceCreated) {
							Logger.tag("MainActivity").debug("--EVENT_UPDATE_HOME autoConnect");
							autoConnect(false);
						}
					}
				}
			}
		}, this);
	}

	/**
	 * Compares only bytes 0 and 2 as unsigned values; masking with 0xff turns 0xF0 into 240 rather
	 * than -16. Both arrays need at least three bytes. For example, old {1,x,3} and new {1,x,4}
	 * give equal first bytes and 4 > 3, so the device gets the new version. The node config is
	 * then sent with two empty string fields and the current time.
	 */
	private void checkFirmwareUpdate(byte[] version) {
		ElinkDeviceInfo elinkDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
		if (elinkDeviceInfo != null) {
			DeviceInfo deviceInfo = elinkDeviceInfo.getDeviceInfo();
			if (deviceInfo != null) {
				byte[] oldVersion = deviceInfo.getFirmwareVersion();
				int oldFirst = oldVersion[0] & 0xff;
				int oldSecond = oldVersion[2] & 0xff;

				int first = version[0] & 0xff;
				int second = version[2] & 0xff;

				if (first > oldFirst || second > oldSecond) {
					deviceInfo.setFirmwareVersion(version);
					Node node = MeshConfigConverter.createNode(deviceInfo, BaseApplication.getInstance().getMeshHomeDetail(), false);
					if (node != null) {
						SocketClient.sendData(CommandMessages.buildNodeConfigRequest(BaseApplication.getInstance().getMeshHomeDetail().getMeshId(),
								deviceInfo.getNodeId(), deviceInfo.getDeviceName(), node.getNodeVersion(), node.getDeviceType(), "", "",
								TimeUtil.currentDateTimeString()));
					}
				}
			}
		}
	}


	private void refreshDevices() {
		// Requires the devices fragment to exist, which selectTab(0) or restoring it by tag
		// provides.
		devicesFragment.refresh();
	}


	@Override
	public void start() {
		sendUserInfo();
	}

	@Override
	public void reset() {
		//重连
		if (!ListUtils.isEmpty(BaseApplication.getInstance().getMesh().devices)) {
			showLoadingWithMessage(getString(R.string.switch_connect));
			// times out after 20 seconds with what = 2
			startCountdown(20, 2, this);
		}
	}

	@Override
	public void close() {
		// Hides the loading view and calls unsubscribeTimer, ending the wait without going through
		// onResult.
		hideLoading();
		unsubscribeTimer();
	}

	@Override
	public void onResult(int what) {
		// Code 1 ends the home-list wait started in refreshOnResume. Code 2 ends the reconnect
		// wait started in reset: it shows the connect-timeout toast and calls idle(true) on the
		// mesh service. Other codes do nothing.
		switch (what) {
			case 1:
				hideLoading();
				break;
			case 2:
				hideLoading();
				makeResToastInstance(R.string.connect_Timeout, R.drawable.ic_toast_failed);
				MeshService.getInstance().idle(true);
				break;
			case 3:
				hideLoading();
				makeToast("获取ON/OFF状态超时", R.drawable.ic_toast_failed);
				break;
		}
	}

}
