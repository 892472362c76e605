/*
 * Shows the account name from AppConfig as a QR code image. initData passes the name to
 * generateQrCode, which encodes it into a bitmap of side DeviceUtil.dipToPx(this, 300) and sets
 * that bitmap on qrCodeImg on the main thread. The resulting Subscription is kept so that
 * onDestroy can pass it on to cancelSubscription. The back arrow and the system back both leave
 * through onBackPressed, which also removes the screen from ActivityStack.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;

import butterknife.BindView;
import butterknife.OnClick;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.rx.Transformers;
import com.callatro.sig.mesh.util.DeviceUtil;

public class UserAccountQrCodeActivity extends BaseActivity {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.qr_code_img)
    ImageView qrCodeImg;
    @BindView(R.id.qr_code_img_layout)
    RelativeLayout qrCodeImgLayout;

    /**
     * Set by generateQrCode and handed to cancelSubscription in onDestroy.
     */
    private Subscription qrCodeSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_setting_qrcard;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.qrcard));
    }

    @Override
    protected void initData() {
        //show qr code
        generateQrCode(AppConfig.getAccountName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that onBackPressed can remove this screen through finishActivity.
        ActivityStack.getInstance().pushActivity(this);
    }

    private void refreshData() {

    }


    @Override
    protected void onDestroy() {
        // The subscription is handed on before super.onDestroy, so encoding that is still pending
        // is dealt with while the views are still bound.
        cancelSubscription(qrCodeSubscription);
        super.onDestroy();
    }

    private void generateQrCode(String content) {
        // The content is encoded inside map; the observeOn after it makes sure showBitmap touches
        // qrCodeImg only on the main thread.
        qrCodeSubscription = Observable.just(content)
                .compose(Transformers.mainToIo())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String content) {
                        // syncEncodeQRCode takes a side length in pixels, so the 300 goes through
                        // dipToPx first and the image keeps its size across screen densities.
                        return cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(content, DeviceUtil.dipToPx(UserAccountQrCodeActivity.this, 300.0F));
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        showBitmap((Bitmap) o);
                    }

                    public void showBitmap(Bitmap bitmap) {
                        qrCodeImg.setImageBitmap(bitmap);

                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        // An encoding failure is only logged, and qrCodeImg keeps whatever image
                        // the layout gave it.
                        Logger.debug(throwable.toString());
                    }
                });
    }


    @OnClick({R.id.toolbar_back})
    public void onViewClicked(View view) {
        // Only the back arrow is bound to this handler; any other id falls through the switch
        // without an action.
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling, so the screen is removed from ActivityStack on both
        // back paths.
        ActivityStack.getInstance().finishActivity(this);
    }
}
