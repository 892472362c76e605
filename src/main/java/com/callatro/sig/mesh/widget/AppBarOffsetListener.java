/*
 * Subclasses implement only onStateChanged; onOffsetChanged is final, maps each offset to a state
 * and calls onStateChanged just on a transition.
 */
package com.callatro.sig.mesh.widget;

import android.support.design.widget.AppBarLayout;

/**
 * Turns the app bar's scroll offset into three states and reports each change of state once.
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {
        /**
         * fully open
         */
        EXPANDED,
        /**
         * fully scrolled away
         */
        COLLAPSED,
        /**
         * anywhere in between
         */
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset in the middle reports nothing, while a first offset of 0
     * reports EXPANDED.
     */
    private AppBarState currentState = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        AppBarState state;
        if (verticalOffset == 0) {
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = AppBarState.COLLAPSED;
        } else {
            state = AppBarState.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
}
