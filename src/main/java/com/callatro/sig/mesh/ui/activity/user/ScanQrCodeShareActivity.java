/*
 * Reads a QR code, either live from the camera through a ZXingView or from an image picked from
 * the gallery. The decoded text goes back to the caller as the extra "qr_username" with RESULT_OK,
 * and the screen then closes. The camera runs from onStart to onStop. ZXingView reports results to
 * onScanQRCodeSuccess and onScanQRCodeOpenCameraError, and gallery decoding, done on a new thread,
 * reports back into the same two methods on the main thread. Two controls share one flashOn flag
 * to toggle the flashlight, and a looping tip animation is shown in a dialog that is built on
 * first use.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import rx.functions.Func1;
import rx.Observable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.util.DeviceUtil;

public class ScanQrCodeShareActivity extends BaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.share_select_qr_tv)
    TextView shareSelectQrTv;
    @BindView(R.id.zxingview)
    ZXingView zxingview;
    @BindView(R.id.open_lamp)
    TextView openLamp;
    @BindView(R.id.lamp_on_off)
    ImageView lampOnOff;
    @BindView(R.id.account_qrcode_use)
    TextView accountQrcodeUse;

    /**
     * Flashlight state shared by the open_lamp and lamp_on_off controls; each control flips it, so
     * a press on either one sees the change made by the other.
     */
    private boolean flashOn = false;
    /**
     * qrTipAnimation and qrTipDialog both stay null until the first click on the tip text, and
     * onViewClicked checks them to decide whether to build the dialog.
     */
    private AnimationDrawable qrTipAnimation;
    private com.afollestad.materialdialogs.MaterialDialog qrTipDialog;
    /**
     * Ties the gallery pick started in onViewClicked to the check in onActivityResult; any other
     * request code is ignored there.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 1005;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_qr_sacn;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.qrscan));
        zxingview.setDelegate(this);
        zxingview.changeToScanQRCodeStyle();
        // The tip shown under the scanner is the share tip and the general QR tip, separated by a
        // CRLF line break.
        StringBuffer tip_SB = new StringBuffer(getString(R.string.share_qrcode_tip))
                .append("\r\n")
                .append(getString(R.string.qrtip));
        accountQrcodeUse.setText(tip_SB);

        // For the "es" and "ja" language tags the tip is set to size 10 (sp, as setTextSize with
        // one float argument uses), because both lines must fit in the view.
        if (DeviceUtil.getLanguageTag().equals("es") || DeviceUtil.getLanguageTag().equals("ja")){
            accountQrcodeUse.setTextSize(10);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that onBackPressed can remove this screen again through finishActivity.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is started every time the screen becomes visible and stopped in onStop, so it
        // is released while the gallery picker or another screen covers this one.
        zxingview.startCamera();
        zxingview.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, while the view is still in a normal state.
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Lets ZXingView free its own resources before the activity is torn down.
        zxingview.onDestroy();
        super.onDestroy();
    }

    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) BaseApplication.context().getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a successful scan; nothing happens when the service
        // is not available.
        if (vibrator != null) vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        com.d.logger.Logger.info("ScanQrCodeShareActivity-- result:" + result);
        vibrateDevice();
        Intent intent = new Intent();
        intent.putExtra("qr_username", result);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean status) {

    }

    /**
     * Used for camera errors and also for gallery images that yield no text or throw an error, so
     * the same toast covers all three cases.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        com.d.logger.Logger.error("ScanQrCodeShareActivity--onScanQRCodeOpenCameraError");
        showToast(getString(R.string.qr_scan_no_result));
    }

    @OnClick({R.id.toolbar_back, R.id.share_select_qr_tv, R.id.open_lamp, R.id.lamp_on_off, R.id.account_qrcode_use})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.share_select_qr_tv:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.open_lamp:
                // The label is chosen from the state before the toggle: qropen when the light was
                // on, qrclose when it was off. flashOn is flipped only when the open or close call
                // returns normally; a RuntimeException is logged and the flag stays as it was.
                openLamp.setText(getString(flashOn ? R.string.qropen : R.string.qrclose));
                try {
                    if (flashOn) zxingview.closeFlashlight();
                    else
                        zxingview.openFlashlight();
                    flashOn = !flashOn;
                } catch (RuntimeException e) {
                    com.d.logger.Logger.error("Flashlight--" + e.toString());
                }
                break;
            case R.id.lamp_on_off:
                // The same toggle as open_lamp, with an icon instead of a label: the off icon when
                // the light was on, the on icon when it was off. It has no try block, so an error
                // from the flashlight call is not caught here.
                lampOnOff.setImageResource(flashOn ? R.drawable.ic_flashlight_off : R.drawable.ic_flashlight_on);
                if (flashOn) zxingview.closeFlashlight();
                else
                    zxingview.openFlashlight();
                flashOn = !flashOn;
                break;
            case R.id.account_qrcode_use:
                // The dialog is built only on the first click; later clicks reuse it and only show
                // it again.
                if (qrTipAnimation == null && qrTipDialog == null)
                    initQrTipDialog();
                showQrTipDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a three-frame animation with 2000 ms per frame (a 6 s loop that repeats) and a dialog
     * that shows it. When any of the three drawables is missing, qrTipDialog stays null and
     * showQrTipDialog does nothing. Because qrTipAnimation is already set in that case, later
     * clicks do not try to build it again.
     */
    private void initQrTipDialog() {
        qrTipAnimation = new AnimationDrawable();
        Drawable tip1 = ContextCompat.getDrawable(this, R.drawable.qr_tip_use_1);
        Drawable tip2 = ContextCompat.getDrawable(this, R.drawable.qr_tip_use_2);
        Drawable tip3 = ContextCompat.getDrawable(this, R.drawable.qr_tip_use_3);
        if (tip1 != null && tip2 != null && tip3 != null) {
            qrTipAnimation.addFrame(tip1, 2000);
            qrTipAnimation.addFrame(tip2, 2000);
            qrTipAnimation.addFrame(tip3, 2000);
            qrTipAnimation.setOneShot(false);

            qrTipDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                    .customView(R.layout.dialog_use_qrcard, true)
                    .positiveText(R.string.know)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The animation stops whenever the dialog is dismissed;
                            // showQrTipDialog starts it again the next time the dialog is shown.
                            qrTipAnimation.stop();
                        }
                    })
                    .build();
            View view = qrTipDialog.getCustomView();
            if (view != null) {
                ImageView imageView = view.findViewById(R.id.dialog_qr_card_use_img);
                TextView textView = view.findViewById(R.id.tv_dialog_qr_card_use);
                // The text view in the shared dialog layout is hidden, so only the animated image
                // shows.
                textView.setVisibility(View.GONE);
                imageView.setImageDrawable(qrTipAnimation);
                //设置显示的位置
                Window window = qrTipDialog.getWindow();
                // The window animation and position are applied only when the dialog has a window;
                // without one the dialog still shows with its default placement.
                if (window != null) {
                    window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.x = 0; //新位置X坐标,默认是居中
                    lp.y = 0; //新位置Y坐标,默认是居中
                    //设置生效
                    qrTipDialog.onWindowAttributesChanged(lp);
                }
            }
        }
    }

    private void showQrTipDialog() {
        // Nothing is shown while the activity is finishing or when the dialog could not be built.
        if (isFinishing() || qrTipDialog == null) {
            return;
        }
        qrTipDialog.show();
        // start is called only when the animation is stopped, because show may run again while the
        // animation is still playing.
        if (!qrTipAnimation.isRunning())
            qrTipAnimation.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen is removed from ActivityStack after the normal back handling, on every exit
        // path that calls this method.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or a result without data leaves the screen as it
        // is, and the camera is still scanning.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                com.d.logger.Logger.debug("ScanQrCodeShareActivity" + " fileUri = " + uri.toString());
                String path;// 图片在SD路径

                // A URI with an authority is resolved to a file path through the media DATA
                // column. Without an authority, or when the query returns no cursor or no row, the
                // URI path is used as it is.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);

                    if (cursor != null) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the DATA
                        // column is not in the result.
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // 获取图片路径
                        path = cursor.moveToFirst() ? cursor.getString(columnIndex) : uri.getPath();
                        cursor.close();
                    } else {
                        path = uri.getPath();
                    }
                } else {
                    path = uri.getPath();
                }
                com.d.logger.Logger.debug("ScanQrCodeShareActivity" + " path = " + path);
                // The observeOn placed before map moves the decoding onto a new thread. The second
                // observeOn brings the result back to the main thread before the UI callbacks run.
                Observable.just(path)
                        .observeOn(rx.schedulers.Schedulers.newThread())
                        .map(new Func1<String, String>() {
                            @Override
                            public String call(String picturePath) {
                                // The path is decoded first. Only when that yields no text is the
                                // file loaded into a Bitmap and decoded a second time.
                                String result = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(picturePath);
                                if (TextUtils.isEmpty(result)) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                                    result = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(bitmap);
                                    com.d.logger.Logger.debug("ScanQrCodeShareActivity" + "-- bitmap result = " + result);
                                }
                                return result;
                            }
                        })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                onResult((String) o);
                            }

                            public void onResult(String result) {
                                com.d.logger.Logger.debug("ScanQrCodeShareActivity" + "-- result = " + result);
                                // A null or empty result is treated as a failed scan and shows the
                                // error toast. Any other result goes through the same success path
                                // as the camera, so it is returned and the screen closes.
                                if (TextUtils.isEmpty(result)) {
                                    ScanQrCodeShareActivity.this.onScanQRCodeOpenCameraError();
                                } else {
                                    ScanQrCodeShareActivity.this.onScanQRCodeSuccess(result);
                                }
                            }
                        }, new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                onError((Throwable) o);
                            }

                            public void onError(Throwable throwable) {
                                // An error thrown anywhere in the chain, for example while
                                // decoding, shows the same toast as an empty result and is logged
                                // with its stack trace.
                                ScanQrCodeShareActivity.this.onScanQRCodeOpenCameraError();
                                com.d.logger.Logger.error(throwable, "ScanQrCodeShareActivity--onActivityResult:");
                            }
                        });
            }
        }
    }

}
