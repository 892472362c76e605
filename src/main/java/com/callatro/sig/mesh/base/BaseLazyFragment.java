/*
 * Defers loadLazyData until the fragment's view exists and the pager has marked it visible, which
 * viewCreated and visibleToUser track. onActivityCreated, setUserVisibleHint and onResume all call
 * loadIfReady, so whichever of them completes the pair triggers the load. The root view is
 * inflated once and reused when the view is recreated, and ButterKnife binds it again each time.
 */
package com.callatro.sig.mesh.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.callatro.sig.mesh.base.rx.RxManager;

/**
 * 懒加载
 */
public abstract class BaseLazyFragment extends Fragment {

    protected View rootView;
    protected Context context;
    protected boolean viewCreated;
    /**
     * Stays false until setUserVisibleHint(true), so a fragment that never gets that call never
     * loads lazily.
     */
    protected boolean visibleToUser;
    /**
     * Set by each load, and only loadIfReady(false) reads it to skip a second load.
     */
    protected boolean dataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected abstract void initData();

    /**
     * 实现懒加载
     */
    public abstract void loadLazyData();

    private Unbinder unbinder;
    public RxManager lifecycleHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so inflation and initViews happen only once per
        // instance; a reused root view is bound again, since onDestroyView unbinds it.
        if (rootView == null) {
            context = getContext();
            this.rootView = View.inflate(context, getLayoutId(), null);
            unbinder = ButterKnife.bind(this, rootView);
            initViews(rootView);
            // Made once together with the root view and reused on later view creations.
            lifecycleHelper = new RxManager();
        } else {
            // A view can have only one parent, so the reused root is detached from its old
            // container before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewCreated = true;
        // initData runs on each onActivityCreated, before the first lazy load.
        initData();

        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can arrive before the view exists; loadIfReady then returns false, and onActivityCreated
        // loads later.
        visibleToUser = isVisibleToUser;
        loadIfReady();

        com.d.logger.Logger.tag("BaseListFragment").verbose("setUserVisibleHint-- isVisibleToUser" + "+" + isVisibleToUser + "  " + "hashCode" + " : " + hashCode());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfReady();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean loadIfReady() {
        // Passes force as true, so each lifecycle call reloads once the fragment is visible and
        // created: a visible tab resumed twice runs loadLazyData twice.
        return loadIfReady(true);
    }

    public boolean loadIfReady(boolean force) {
        // With force false, a fragment that is visible, created and already loaded returns false
        // and does not reload.
        if (visibleToUser && viewCreated && (!dataLoaded || force)) {
            loadLazyData();
            dataLoaded = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != lifecycleHelper) {
            lifecycleHelper.unsubscribeAll();
        }
        // A second unbind of the same unbinder makes ButterKnife throw IllegalStateException,
        // which is caught and logged.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                com.d.logger.Logger.debug("ButterKnife Exception = " + e.toString());
            }
        }
    }
}
