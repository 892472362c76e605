/*
 * Extends the support library's bottom navigation bar with a switch for its shift animation and a
 * two-way link to a PagerView. Both rely on reflection into private fields of the library classes,
 * such as menuView, buttons, shiftAmount, the scale factors, the labels, itemHeight and
 * selectedListener. Each field is looked up by name, and the menu view and button array are cached
 * once found. setupWithPager installs a SelectionListener that turns menu selection into page
 * changes and a PagerSyncListener that turns page changes into menu selection. The static
 * isSyncingPager flag keeps either one from triggering the other in a loop.
 */
package com.callatro.sig.mesh.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * @Description BottomNavigation menu view可以动态设置是否使用shift模式，并支持和PagerView联动切换
 */
public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean shiftEnabled = true;
    /**
     * True once the original shift and text values have been captured; they are read from the
     * first item view only and later restored onto every item.
     */
    private boolean hasSavedLabelSizes;
    private float savedShiftAmount;
    private float savedScaleUpFactor;
    private float savedScaleDownFactor;
    private float savedLargeTextSize;
    private float savedSmallTextSize;

    /**
     * Static, so shared by all instances; it is true only while a SelectionListener is moving its
     * pager.
     */
    private static boolean isSyncingPager = false;
    private PagerView pager;
    private PagerSyncListener pageChangeListener;
    private SelectionListener navigationListener;
    private BottomNavigationMenuView menuView;
    private BottomNavigationItemView[] itemViews;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Disabling sets shiftAmount to 0 and both scale factors to 1, and gives the large label the
     * small label's size, e.g. 14px selected and 12px unselected labels both become 12px; enabling
     * puts the saved values back.
     */
    public BottomNavigationViewEx setShiftMode(boolean enabled) {
        BottomNavigationMenuView menuView = getBottomNavigationMenuView();

        for (BottomNavigationItemView view : getBottomNavigationItemViews()) {
            //change internal shift and scale fields then update menu view
            TextView largeLabel = getPrivateField(view.getClass(), view, "largeLabel");
            TextView smallLabel = getPrivateField(view.getClass(), view, "smallLabel");

            if (!enabled) {
                //try to disable shift mode
                if (!hasSavedLabelSizes) {
                    // Values are captured once, before the first overwrite, so repeated disable
                    // calls do not save the already-zeroed values.
                    hasSavedLabelSizes = true;
                    savedShiftAmount = getPrivateField(view.getClass(), view, "shiftAmount");
                    savedScaleUpFactor = getPrivateField(view.getClass(), view, "scaleUpFactor");
                    savedScaleDownFactor = getPrivateField(view.getClass(), view, "scaleDownFactor");

                    if (largeLabel != null) {
                        savedLargeTextSize = largeLabel.getTextSize();
                    }
                    if (smallLabel != null) {
                        savedSmallTextSize = smallLabel.getTextSize();
                    }
                }

                setPrivateField(view.getClass(), view, "shiftAmount", 0);
                setPrivateField(view.getClass(), view, "scaleUpFactor", 1);
                setPrivateField(view.getClass(), view, "scaleDownFactor", 1);

                if (largeLabel != null) {
                    largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, savedSmallTextSize);
                }
            } else {
                // ignored if not disabled before
                if (!hasSavedLabelSizes) {
                    // Enabling without an earlier disable leaves the bar untouched and skips
                    // updateMenuView.
                    return this;
                }
                //try shift mode as it was
                setPrivateField(view.getClass(), view, "shiftAmount", savedShiftAmount);
                setPrivateField(view.getClass(), view, "scaleUpFactor", savedScaleUpFactor);
                setPrivateField(view.getClass(), view, "scaleDownFactor", savedScaleDownFactor);

                if (largeLabel != null) {
                    largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, savedLargeTextSize);
                }
            }
        }

        // The item views pick up the changed fields only when the menu view is updated.
        menuView.updateMenuView();
        return this;
    }

    /**
     * Walks the menu items up to the number of item views and returns the index of the first
     * checked one, or 0 when none is checked.
     */
    public int getCurrentItem() {
        BottomNavigationItemView[] itemViews = getBottomNavigationItemViews();
        Menu menu = getMenu();
        for (int i = 0; i < itemViews.length; i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Takes a menu index, not an item id; setSelectedItemId then fires the selected listener,
     * which moves the page when a pager is linked.
     */
    public BottomNavigationViewEx selectItem(int position) {
        MenuItem item = getMenu().getItem(position);
        setSelectedItemId(item.getItemId());
        return this;
    }

    /**
     * Read from the superclass's private field, so once a pager is linked this returns the
     * SelectionListener wrapper rather than the caller's own listener.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener getOnNavigationItemSelectedListener() {
        return getPrivateField(BottomNavigationView.class, this, "selectedListener");
    }

    @Override
    public void setOnNavigationItemSelectedListener(@Nullable BottomNavigationView.OnNavigationItemSelectedListener listener) {
        // After a pager is linked, a new listener becomes the wrapper's delegate instead of
        // replacing the wrapper, so pager sync keeps working.
        if (navigationListener == null) {
            super.setOnNavigationItemSelectedListener(listener);
        } else {
            navigationListener.setDelegate(listener);
        }
    }

    /**
     * Looked up by reflection on first use and cached for later calls.
     */
    private BottomNavigationMenuView getBottomNavigationMenuView() {
        if (menuView == null) {
            menuView = getPrivateField(BottomNavigationView.class, this, "menuView");
        }
        return menuView;
    }

    public BottomNavigationItemView[] getBottomNavigationItemViews() {
        if (itemViews == null) {
            BottomNavigationMenuView menuView = getBottomNavigationMenuView();
            // The button array is cached on first access; a failed lookup leaves it null, and the
            // lookup runs again on the next call.
            itemViews = getPrivateField(menuView.getClass(), menuView, "buttons");
        }
        return itemViews;
    }

    public int getItemCount() {
        BottomNavigationItemView[] itemViews = getBottomNavigationItemViews();
        // Returns 0 when reflection found no button array.
        return itemViews == null ? 0 : itemViews.length;
    }

    public int getItemHeight() {
        BottomNavigationMenuView menuView = getBottomNavigationMenuView();
        return (int) getPrivateField(menuView.getClass(), menuView, "itemHeight");
    }

    /**
     * getDeclaredField searches only the given class and not its superclasses, so clazz must be
     * the class that declares the field. A missing or inaccessible field prints a trace and
     * returns null, and the result is cast unchecked to whatever type the caller expects.
     */
    private <T> T getPrivateField(Class clazz, Object object, String fieldName) {
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Failures are printed and otherwise ignored, so a field that cannot be found keeps its old
     * value.
     */
    private void setPrivateField(Class clazz, Object object, String fieldName, Object value) {
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setupWithViewPager(@Nullable PagerView pagerView) {
        // Same as setupWithPager without smooth scrolling.
        setupWithPager(pagerView, false);
    }

    public BottomNavigationViewEx setupWithPager(@Nullable PagerView pagerView, boolean smoothScroll) {

        // Detaches from any previous pager first, so switching pagers leaves no stale page
        // listener behind.
        if (this.pager != null && pageChangeListener != null) {
            this.pager.removeOnPageChangeListener(pageChangeListener);
        }

        if (pagerView == null) {
            this.pager = null;
            navigationListener = null;
            // Unlinking drops the wrapper and clears the selected listener, which also removes any
            // listener the wrapper was delegating to.
            super.setOnNavigationItemSelectedListener(null);
        } else {
            this.pager = pagerView;
            if (pageChangeListener == null) {
                // One PagerSyncListener is created and reused across pager changes.
                pageChangeListener = new PagerSyncListener(this);
            }
            pagerView.addOnPageChangeListener(pageChangeListener);
            // The listener currently installed becomes the delegate, so it still sees each
            // selection and can veto it.
            OnNavigationItemSelectedListener selectedListener = getOnNavigationItemSelectedListener();
            navigationListener = new SelectionListener(pagerView, this, smoothScroll, selectedListener);
            super.setOnNavigationItemSelectedListener(navigationListener);
        }

        return this;
    }

    /**
     * Turns a selected menu item into a page index through an id-to-position map built once from
     * the menu at construction, e.g. items with ids A, B and C map to pages 0, 1 and 2. The pager
     * is held weakly so the bar does not keep it alive.
     */
    private static class SelectionListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        private final WeakReference<PagerView> pagerRef;
        private boolean smoothScroll;
        private int lastSelectedPosition = -1;
        private BottomNavigationView.OnNavigationItemSelectedListener delegate;
        private SparseIntArray itemIndexMap;

        SelectionListener(PagerView pager, BottomNavigationViewEx navigationView, boolean smoothScroll, BottomNavigationView.OnNavigationItemSelectedListener delegate) {
            this.pagerRef = new WeakReference<>(pager);
            this.delegate = delegate;
            this.smoothScroll = smoothScroll;

            Menu menu = navigationView.getMenu();
            int size = menu.size();
            itemIndexMap = new SparseIntArray(size);
            for (int i = 0; i < size; i++) {
                itemIndexMap.put(menu.getItem(i).getItemId(), i);
            }
        }

        public void setDelegate(BottomNavigationView.OnNavigationItemSelectedListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int position = itemIndexMap.get(item.getItemId());
            // Reselecting the page already chosen returns true without consulting the delegate or
            // moving the pager.
            if (lastSelectedPosition == position) {
                return true;
            }
            // A delegate that returns false vetoes the selection and leaves the pager where it is.
            if (delegate != null && !delegate.onNavigationItemSelected(item)) {
                return false;
            }
            PagerView nullablePager = pagerRef.get();

            // The selection is refused once the pager has been garbage-collected.
            if (nullablePager == null) {
                return false;
            } else {
                // Raised around setCurrentItem so a page-selected callback fired during the move
                // does not call selectItem back into this listener.
                isSyncingPager = true;
                nullablePager.setCurrentItem(itemIndexMap.get(item.getItemId()), smoothScroll);
                isSyncingPager = false;
                // Recorded only after a successful move, so a vetoed or refused selection can be
                // tried again.
                lastSelectedPosition = position;
                return true;
            }
        }
    }

    /**
     * Mirrors page changes onto the bar; only onPageSelected acts, and the bar is held weakly so
     * the pager does not keep it alive.
     */
    private static class PagerSyncListener implements PagerView.PageChangeListener {
        private final WeakReference<BottomNavigationViewEx> viewRef;

        public PagerSyncListener(BottomNavigationViewEx view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            BottomNavigationViewEx view = viewRef.get();
            // Skips the call when the bar is gone or when the page change came from a
            // SelectionListener.
            if (view != null && !isSyncingPager) {
                view.selectItem(position);
            }
        }
    }

}
