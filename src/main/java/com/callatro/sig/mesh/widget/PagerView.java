/*
 * ViewPager with no behaviour of its own; PageChangeListener only gives
 * ViewPager.OnPageChangeListener a name tied to this class.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The view pager BottomNavigationViewEx follows and drives.
 */
public class PagerView extends ViewPager {

    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
