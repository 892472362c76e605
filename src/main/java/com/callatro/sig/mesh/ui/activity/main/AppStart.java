/*
 * Launch screen that keeps the navigation bar hidden, checks the write-storage permission, then
 * after a short delay either logs in automatically, offers an offline mode, or opens the login
 * page. Permission results come in through the PermissionListener callbacks. A granted storage
 * permission sets up the data directory and starts a 100 ms main-thread timer, and its tick
 * chooses the route. Login outcomes arrive as named events on rxManager, subscribed in onStart.
 * Their handlers either move on to MainActivity, show a failure toast, redirect to login or retry.
 * The shared AutoLoginPresenter exists from onCreate until onDestroy releases it and sets it to
 * null.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.AppState;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.login.AutoLoginPresenter;
import com.callatro.sig.mesh.ui.activity.meshhome.OfflineMainActivity;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.callatro.sig.mesh.util.permission.PermissionListener;
import com.callatro.sig.mesh.util.permission.PermissionManager;
import com.e.oss.OssManager;

import java.util.concurrent.TimeUnit;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面
 */
public class AppStart extends BaseActivity implements PermissionListener {
    /**
     * Created in onCreate and released and cleared in onDestroy, so the delayed timer tick checks
     * it for null before use.
     */
    private AutoLoginPresenter loginController;

    /**
     * Hiding the navigation bar is undone once the bars come back, so this runnable is reapplied
     * from the visibility listener below; it is set to null in onDestroy.
     */
    private Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    @Override
    protected int getLayoutId() {
        // When this activity is not the root of its task, it finishes at once and returns 0
        // instead of a layout id.
        if (!isTaskRoot()) {
            finish();
            return 0;
        }
        BaseApplication.appFlag = 0;
        return R.layout.activity_app_start;
    }

    @Override
    protected void initViews() {
        //隐藏虚拟按键
        runOnUiThread(hideSystemUiRunnable);
        // Each visibility change, including the bars reappearing after a touch, triggers the hide
        // again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                runOnUiThread(hideSystemUiRunnable);
            }
        });
    }

    @Override
    protected void initData() {
        OssManager.getInstance().fetchWriteParams();
    }

    /**
     * Events carry an Integer error code. Success and socket failure are handled here, and so is
     * plain login failure.
     */
    private void registerLoginEvents() {
        // 登录成功
        rxManager.subscribe("event_login_success", new Action1() {
            @Override
            public void call(Object data) {
                // The untyped payload is cast to Integer, so any other payload type throws here.
                handleLoginSuccess((Integer) data);
            }

            public void handleLoginSuccess(Integer errcode) {
                if (!isFinishing()) {
                    // Only error code 0 counts as success; any other code keeps the user on this
                    // screen with a retry toast.
                    if (errcode.intValue() == 0) {
                        // 清除注销状态
                        SecurePrefs.putBoolean(BaseApplication.context(), "logout", false);

                        // 用户登录成功后，传递Intent处理推送消息
                        String action = getIntent().getAction();
                        // A launch with action OPEN_USER_MESSAGE or OPEN_ALARM_PIC forwards both
                        // the action and its extras to MainActivity. Without extras it falls
                        // through to the plain start below.
                        if (action != null && (action.equals("OPEN_USER_MESSAGE") || action.equals("OPEN_ALARM_PIC"))) {
                            Bundle extras = getIntent().getExtras();
                            if (extras != null) {
                                Intent intent = new Intent(AppStart.this, MainActivity.class);
                                intent.setAction(action);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        startActivity(new Intent(AppStart.this, MainActivity.class));
                        finish();
                    } else {
                        // 提示登录失败
                        makeResToastInstance(R.string.login_failed_retry,
                                R.drawable.ic_toast_failed);
                    }
                }
            }
        });

        // 登录失败
        rxManager.subscribe("event_login_failed", new Action1() {
            @Override
            public void call(Object data) {
                handleLoginFailed((Integer) data);
            }

            public void handleLoginFailed(Integer errcode) {
                if (!isFinishing()) {
                    makeResToastInstance(R.string.login_failed_retry, R.drawable.ic_toast_failed);
                    // After the toast, the presenter's redirect to the login page is used.
                    loginController.redirectToLogin(AppStart.this);
                }
            }
        });

        // 服务器登录失败
        rxManager.subscribe("event_socket_login_fail", new Action1() {
            @Override
            public void call(Object data) {
                handleSocketLoginFail((Integer) data);
            }

            public void handleSocketLoginFail(Integer errcode) {
                if (!isFinishing()) {
                    // A socket login failure triggers another login attempt rather than a redirect
                    // to the login page.
                    loginController.login(AppStart.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginController = new AutoLoginPresenter();
        // 初始化网络监听
        if (BaseApplication.getInstance().getNetworkReceiver() != null &&
                !BaseApplication.getInstance().getNetworkReceiver().isRegistered() &&
                NetworkUtils.isNetworkAvailable()) {
            // The application-wide network receiver is registered with the application context
            // only when it exists, is not yet marked registered, and a network is available; the
            // flag is set right after, so later launches skip this.
            BaseApplication.getInstance().getNetworkReceiver().registerReceiver(BaseApplication.context());
            BaseApplication.getInstance().getNetworkReceiver().setRegistered(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Both branches end in onPermissionGranted, either directly when already granted or after
        // PermissionManager reports the request result.
        if (!PermissionManager.getInstance().with(this).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.getInstance()
                    .with(this)
                    .request(AppStart.this);
        } else {
            onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 注册登录相关事件
        registerLoginEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionManager, which answers through the granted, denied
        // or permanently denied callbacks below.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the presenter makes the null checks in the timer tick skip login
        // work after destruction.
        if (loginController != null) {
            loginController.release();
            loginController = null;
        }
        hideSystemUiRunnable = null;
        PermissionManager.getInstance().with(null);
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Only the storage permission starts the flow; any other permission reported here is
        // ignored.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //初始化数据存放目录
            FileUtil.init("json_file", this);//创建基本目录
            // 自动登录
            Observable.timer(100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // The timer emits one Long after 100 ms on the main thread; its value
                            // is not used.
                            onTimerTick((Long) o);
                        }

                        public void onTimerTick(Long t) {
                            // The activity may have finished during the 100 ms delay, in which
                            // case nothing happens.
                            if (!isFinishing()) {
                                // With remember-password set, no network and a ready cache, the
                                // offline dialog is shown; with remember-password set otherwise,
                                // for example offline with no cache, auto login is attempted;
                                // without it, the login page opens.
                                if (AppConfig.isRememberPassword()) {
                                    // 如果勾选了“记住密码”并且没有网络连接，询问是否进入离线模式
                                    if (!NetworkUtils.isNetworkAvailable() && AppState.isCacheReady()) {
                                        showOfflineModeDialog();
                                    } else {
                                        if (loginController != null) {
                                            loginController.login(AppStart.this);
                                        }
                                    }
                                } else {
                                    // 如果用户没有勾选“记住密码”，直接跳转到登录页面
                                    if (loginController != null) {
                                        loginController.redirectToLogin(AppStart.this);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 打开离线模式选择对话框
     */
    private void showOfflineModeDialog() {
        // The dialog cannot be dismissed by back or outside taps. Confirm opens the offline main
        // screen, and cancel only finishes this activity. Either way the launch screen closes.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content("检测到手机没有网络，是否进入离线模式（离线模式只有控制功能）")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startActivity(new Intent(AppStart.this, OfflineMainActivity.class));
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }).build();
        // A dialog is shown only while the activity is alive, because showing it on a finishing
        // activity can fail with a bad window token.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        // A plain denial of storage ends the launch screen without any further prompt.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //如果权限不允许，退出程序
            finish();
        }
    }

    @Override
    public void onPermissionPermanentlyDenied(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 跳转到权限提醒页面
            ActivityStack.getInstance().pushActivity(this);
            Intent intent = new Intent(AppStart.this, PermissionReminderActivity.class);
            // The extra tells the reminder page which permission was permanently refused.
            intent.putExtra("permission_tag", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            startActivity(intent);
        }
    }
}
