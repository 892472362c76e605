package com.callatro.sig.mesh.ui.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.c.d;
import b.e_2;
import b.l;

import butterknife.BindView;
import butterknife.OnClick;

import com.d.logger.f;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.rx.Transformers;
import com.callatro.sig.mesh.util.DeviceUtil;

/**
 * Shows the account name from AppConfig as a QR code image.
 */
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
     * Set by generateQrCode and handed to addSubscription in onDestroy.
     */
    private l qrCodeSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_setting_qrcard;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.qrcard));
    }

    /**
     * The code is generated once in initData, not again on each onStart.
     */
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
        ActivityStack.getInstance().pushActivity(this);
    }

    private void refreshData() {

    }


    @Override
    protected void onDestroy() {
        addSubscription(qrCodeSubscription);
        super.onDestroy();
    }

    /**
     * Encodes content at 300 dp converted to pixels, for example 900 px at a density of 3.0. The
     * bitmap is shown in qrCodeImg. An error is only logged, and the image stays empty.
     */
    private void generateQrCode(String content) {
        qrCodeSubscription = e_2.a(content)
                .a(Transformers.mainToIo())
                .d(new d<String, Bitmap>() {
                    @Override
                    public Bitmap a(String content) {
                        return cn.bingoogolapple.qrcode.zxing.b_2.a(content, DeviceUtil.dipToPx(UserAccountQrCodeActivity.this, 300.0F));
                    }
                })
                .a(b.a.b.a_2.a())
                .a(new b.c.b_2() {
                    @Override
                    public void call(Object o) {
                        showBitmap((Bitmap) o);
                    }

                    public void showBitmap(Bitmap bitmap) {
                        qrCodeImg.setImageBitmap(bitmap);

                    }
                }, new b.c.b_2() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        f.a((Object) throwable.toString());
                    }
                });
    }


    @OnClick({R.id.toolbar_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Removes the activity from ActivityStack, where onCreate pushed it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }
}
