/*
 * Provides a base fragment whose initData runs in onCreate, before any view exists. createView,
 * ButterKnife binding, the RxManager and initViews come later, in onCreateView. onDestroyView
 * clears the RxManager's subscriptions and unbinds the views, and resumed tracks whether the
 * fragment is between onResume and onPause. The class also keeps one progress HUD tied to the host
 * activity.
 */
package com.callatro.sig.mesh.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.callatro.sig.mesh.base.rx.RxManager;
import com.callatro.sig.mesh.base.rx.SubscriptionUtils;
import com.callatro.sig.mesh.widget.kprogresshud.ProgressHud;

public abstract class BaseFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews();

    /**
     * Called from onCreate before onCreateView, so it must not touch views.
     */
    protected abstract void initData();

    private View rootView;
    /**
     * Set to the host activity in onCreate.
     */
    public Context context;

    private Unbinder unbinder;
    public RxManager lifecycleHelper;
    /**
     * All three names share the RxManager created in onCreateView.
     */
    public RxManager mRxManager, eventBus;
    private ProgressHud progressHud = null;
    public boolean resumed = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(inflater, container);
        unbinder = ButterKnife.bind(this, rootView);
        // Made in onCreateView, so addSubscription before the view exists fails on a null
        // RxManager.
        lifecycleHelper = mRxManager = eventBus = new RxManager();

        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != lifecycleHelper) {
            lifecycleHelper.unsubscribeAll();
        }
        unbinder.unbind();
    }

    /**
     * The label and the cancel setting apply only when the HUD is created. With no host activity
     * no HUD is made, and nothing is shown while isActivityGone is true.
     */
    public void showLoading(String msg) {
        if (progressHud == null && getActivity() != null) {
            progressHud = ProgressHud.create(getActivity())
                    .setStyle(51)
                    .setDimAmount(0.5f)
                    .setLabel(msg)
                    .setCancellable(true);
        }

        if (!isActivityGone()) {
            if (null != progressHud && !progressHud.isShowing()) {
                progressHud.show();
            }
        }
    }

    public void hideLoading() {
        // While the activity is gone, nothing is dismissed and the HUD reference is kept.
        if (!isActivityGone()) {
            if (null != progressHud && progressHud.isShowing()) {
                progressHud.dismiss();
                progressHud = null;
            }
        }
    }


    public void addSubscription(Subscription s) {
        lifecycleHelper.add(s);
    }

    public void unregister(Subscription s) {
        SubscriptionUtils.unsubscribe(s);
    }

    public boolean isActivityGone() {
        // isDestroyed is checked only from API 17, where it exists.
        return getActivity() == null
                || getActivity().isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed();
    }
}
