/*
 * Screen shown before provisioning a device: it plays the frame animation on reset_frame, keeps
 * the next-step button enabled only while the confirm box is checked, and opens
 * DeviceProvisionActivity on tap. The animation starts in initViews, restarts in onResume when
 * stopped and stops in onStop, so it runs while the screen is visible. The activity registers
 * itself with ActivityStack in onCreate and hands itself to ActivityStack's finishActivity on
 * back.
 */
package com.callatro.sig.mesh.ui.activity.provision;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.c.a.rxview.RxViewActions;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;

public class DeviceResetActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.reset_frame)
    ImageView resetFrame;
    @BindView(R.id.confirm_checkBox)
    CheckBox confirmCheckBox;
    @BindView(R.id.next_step)
    TextView nextStep;


    private AnimationDrawable resetAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_reset;
    }

    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.reset_device));

        // The cast needs reset_frame's drawable to be an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        resetAnimation = (AnimationDrawable) resetFrame.getDrawable();
        resetAnimation.start();

        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle and passes the new checked value for nextStep to
                // RxViewActions.enabled, so nextStep tracks the box both ways.
                RxViewActions.enabled(nextStep).call(isChecked);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate; onBackPressed later passes this same instance to
        // finishActivity.
        ActivityStack.getInstance().pushActivity(this);
    }

    @OnClick({R.id.next_step, R.id.toolbar_back})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.next_step:
                // Only reachable while nextStep is enabled, which the checkbox listener ties to
                // the confirmation; nothing here finishes this screen, so back from the next
                // screen returns here.
                startActivity(new Intent(this, DeviceProvisionActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so ActivityStack is told once finishing has begun.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a stopped animation, such as after onStop; the null check keeps this from
        // failing while the field is unassigned.
        if (resetAnimation != null && !resetAnimation.isRunning()) {
            resetAnimation.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopResetAnimation();
    }


    private void stopResetAnimation() {
        // The guard makes repeated stops harmless, for example when onStop runs with the animation
        // already stopped.
        if (resetAnimation != null&&resetAnimation.isRunning()) {
            resetAnimation.stop();
        }
    }
}
