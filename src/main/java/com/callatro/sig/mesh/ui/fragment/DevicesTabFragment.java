/*
 * Shows the current mesh home's devices as a pager of device-list pages (a first page built with
 * no group, then one page per group) under a collapsing toolbar whose title opens a home-switch
 * menu. refresh rebuilds the shared fragments, tabTitles and groups lists from the application's
 * current home detail and passes them to the pager adapter. currentTabIndex, set when a tab is
 * selected, tells the group popup's all-on and all-off buttons which page's target to address.
 * Event handlers registered in onStart update the title, dismiss the home menu and show or hide
 * the Bluetooth notice.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.functions.Action1;

import butterknife.BindView;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.BaseFragment;
import com.callatro.sig.mesh.base.TitledFragmentAdapter;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.mesh.Group;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshHomeRepository;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.SnackbarUtils;
import com.callatro.sig.mesh.util.ToastUtils;
import com.callatro.sig.mesh.ui.activity.meshhome.MeshHomeManageActivity;
import com.callatro.sig.mesh.ui.activity.provision.DeviceModelSelectActivity;
import com.callatro.sig.mesh.widget.AppBarOffsetListener;
import com.callatro.sig.mesh.widget.popup.GroupControlPopup;
import com.callatro.sig.mesh.widget.powermenu.PowerMenu;
import com.callatro.sig.mesh.widget.powermenu.PowerMenuItem;
import com.callatro.sig.mesh.widget.powermenu.PowerMenuItemClickListener;
import com.callatro.sig.mesh.widget.powermenu.PowerMenuPlacement;
import com.telink.sig.mesh.light.LeBluetooth;
import com.telink.sig.mesh.light.MeshService;

import java.util.ArrayList;
import java.util.List;

public class DevicesTabFragment extends BaseFragment {

    private final static String TAG = "DevicesTabFragment";
    @BindView(R.id.view_pager_devices)
    ViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout tabsLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.add_channel_iv)
    ImageView addIV;
    /**
     * Built in initData over the fragments and tabTitles lists below; refresh passes the same
     * lists back through updateData after loadGroupPages refills them.
     */
    private TitledFragmentAdapter pagerAdapter;
    /**
     * Held statically by getInstance, so one object serves every caller.
     */
    private static DevicesTabFragment instance = null;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Groups shown as tabs, in order: the tab at position i, for i of 1 or more, shows
     * groups.get(i - 1), since position 0 is the page with no group.
     */
    private List<Group> groups = new ArrayList<>();

    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.tab_header_layout)
    LinearLayout tabHeaderLayout;

    private GroupControlPopup groupControlPopup;
    /**
     * Position of the selected tab, 0 until a tab is selected; controlGroupOnOff reads it to
     * choose between the whole mesh and one group.
     */
    private int currentTabIndex;
    /**
     * Built once in initViews; shown on event_ble_disconnect and dismissed on event_ble_connected.
     */
    private Snackbar disconnectSnackbar;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object on every
     * later call.
     */
    public static DevicesTabFragment getInstance() {
        if (instance == null) {
            instance = new DevicesTabFragment();
        }
        return instance;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    /**
     * Wires the bound widgets: toolbar and options menu, tabs over the pager, app bar colours by
     * collapse state, the group on/off popup and the Bluetooth snackbar.
     */
    @Override
    protected void initViews() {
        setupToolbar();
        /**
         * Set up tab titles
         */
        tabsLayout.setupWithViewPager(mViewPager);
        // Scrollable mode lets tabs keep their own width when there are many groups, instead of
        // squeezing them into the screen width.
        tabsLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Uses the adapter made in initData over the shared fragments and tabTitles lists;
        // setupWithViewPager above makes the tabs follow this adapter's page titles.
        mViewPager.setAdapter(pagerAdapter);
        // Keeps up to 15 pages on each side of the current one alive, so switching among that many
        // group tabs does not recreate their device lists.
        mViewPager.setOffscreenPageLimit(15);

        tabsLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Records which page the group popup's buttons act on; position 0 is the page
                // without a group.
                currentTabIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                Logger.debug("--appBarLayout--state:" + state.name());
                // Each state sets background, title colour and navigation icon together, so the
                // icon colour matches the title on the transparent or toolbar background.
                if (state == AppBarState.EXPANDED) {
                    //展开状态
                    appBarLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.transparent_color));
                    toolbar_title.setTextColor(getResources().getColor(R.color.white));
                    mToolbar.setNavigationIcon(R.drawable.ic_home_white);
                } else if (state == AppBarState.COLLAPSED) {
                    //折叠状态
                    appBarLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.tool_bar));
                    toolbar_title.setTextColor(getResources().getColor(R.color.title_grey));
                    mToolbar.setNavigationIcon(R.drawable.ic_home_gray);
                } else {
                    //中间状态
                    appBarLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(),R.color.transparent_color));
                    toolbar_title.setTextColor(getResources().getColor(R.color.title_grey));
                    mToolbar.setNavigationIcon(R.drawable.ic_home_gray);
                }
            }
        });

        // A new popup is made each time the view is created, because onDestroyView destroys the
        // previous one and sets the field to null.
        groupControlPopup = new GroupControlPopup(getActivity());
        groupControlPopup.setAllOnClickListener(allOnClickListener);
        groupControlPopup.setAllOffClickListener(allOffClickListener);

        // Built here but not shown; the disconnect and connect event handlers show and dismiss it.
        disconnectSnackbar = SnackbarUtils.make(appBarLayout, getString(R.string.ble_disconnect))
                .positionAboveView(appBarLayout, 100, 0, 0)
                .setAction(R.string.open_bluetooth, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enabling is skipped when the adapter is already on, so a repeated tap
                        // does not ask again.
                        if (!LeBluetooth.getInstance().isEnabled()) {
                            LeBluetooth.getInstance().enable(BaseApplication.context());
                        }
                    }
                })
                .setActionTextColor(Color.WHITE)
                .getSnackbar();
    }

    @Override
    protected void initData() {
        // Passes the shared fragments and tabTitles lists, which stay empty until refresh fills
        // them.
        pagerAdapter = new TitledFragmentAdapter(getChildFragmentManager(), fragments, tabTitles);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because setupToolbar enables the options menu with setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_add_devcie, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_device) {
            // Adding devices is allowed only when the current home's stored entity has
            // getIsMaster() == 1; a missing home detail or entity leaves this false.
            boolean isMaster = false;
            MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
            if (meshHomeDetail != null) {
                MeshHomeEntity entity = MeshHomeRepository.getMeshHomeById(meshHomeDetail.getMeshId());
                if (entity != null) {
                    isMaster = entity.getIsMaster() == 1;
                }
            }
            Logger.debug("isMaster = " + isMaster);
            // Non-masters get a failure toast and no activity starts; the item is still passed to
            // the superclass.
            if (!isMaster) {
                if (getActivity() != null) {
                    // The toast needs the activity for its string, so it is skipped when the
                    // fragment is detached.
                    ToastUtils.showCustomToast(getActivity().getString(R.string.not_main_account), R.drawable.ic_toast_failed);
                }
                return super.onOptionsItemSelected(item);
            }
            List<MeshHomeEntity> meshHome = BaseApplication.getInstance().getMeshHomes();
            // With an empty home list the tap does nothing beyond the superclass call.
            if (!ListUtils.isEmpty(meshHome)) {
                startActivity(new Intent(getActivity(), DeviceModelSelectActivity.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title shows the home selected while the fragment was
        // stopped; the event handlers are registered again each time too.
        updateToolbarTitle();
        registerEventListeners();
    }

    /**
     * Does nothing when no activity is attached, leaving the options menu disabled and the title
     * without a click handler.
     */
    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(mToolbar);
            // Empty title keeps the toolbar from showing its own title, since toolbar_title shows
            // the home name.
            mToolbar.setTitle("");
            setHasOptionsMenu(true);
            activity.setSupportActionBar(mToolbar);
            // Both the navigation icon and the title text open the same home-switch menu.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHomeMenu();
                }
            });

            toolbar_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHomeMenu();
                }
            });
        }
    }

    /**
     * Turns on the target of the selected tab, then updates the popup's shown state.
     */
    private View.OnClickListener allOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.tag(TAG).debug("--allOnMenuOnclick--curTabInx:" + currentTabIndex + ", view:" + v.getId());
            controlGroupOnOff(true);
            groupControlPopup.updateGroupState(true);
        }
    };

    /**
     * Turns off the target of the selected tab, then updates the popup.
     */
    private View.OnClickListener allOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.tag(TAG).debug("--allOffMenuOnclick--curTabInx:" + currentTabIndex + ", view:" + v.getId());
            controlGroupOnOff(false);
            groupControlPopup.updateGroupState(true);
        }
    };

    /**
     * Sends one on/off command for the selected tab. Tab 0 uses address 0xffff with the mesh-wide
     * online count; any other tab uses its group address parsed as hex with that group's online
     * count. On a group tab the address is first checked by name against the current home detail,
     * and a mismatch or empty groups list shows an op_failed toast instead of sending. With no
     * home detail loaded, a group tab does nothing.
     */
    private void controlGroupOnOff(boolean onOff) {
        if (currentTabIndex == 0) {
            int meshAddress = 0xffff;
            int repMax = BaseApplication.getInstance().getMesh().getOnlineCountInAll();
            Logger.tag(TAG).debug("--controlGroup--repMax:" + repMax + ", onOff:" + onOff);
            // onOff becomes byte 1 or 0, and the (byte) cast keeps only the low 8 bits of the
            // count, so 5 online nodes gives 5 while 300 would give 44.
            MeshService.getInstance().setOnOff(meshAddress, onOff ? (byte) 1 : (byte) 0, true, (byte) repMax, 0, (byte) 0, null);
        } else {
            MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
            if (meshHomeDetail != null) {
                List<Group> meshGroups = meshHomeDetail.getGroups();
                if (!ListUtils.isEmpty(groups)) {
                    // Tab positions are offset by one from groups: tab 2 maps to groups.get(1).
                    Group group = groups.get(currentTabIndex - 1);
                    String addr = "";
                    // After the loop, addr holds the address of the last home group whose name
                    // equals the selected group's name, or stays empty when none matches.
                    for (Group homeGroup : meshGroups) {
                        addr = homeGroup.getName().equals(group.getName()) ? homeGroup.getAddress() : addr;
                    }
                    // Sends only when that address equals the tab's stored one; for example, a
                    // stored "C001" matching the home's "C001" passes and is parsed as hex to
                    // 49153.
                    if (addr.equals(group.getAddress())) {
                        int repMax = BaseApplication.getInstance().getMesh().getOnlineCountInGroup(Integer.valueOf(group.getAddress(), 16));
                        Logger.tag(TAG).debug("group--" + group.getName() + "--controlGroup--repMax:" + repMax + ", onOff:" + onOff);
                        MeshService.getInstance().setOnOff(Integer.valueOf(group.getAddress(), 16),
                                onOff ? (byte) 1 : (byte) 0, true,
                                (byte) repMax, 0, (byte) 0, null);
                    } else {
                        ToastUtils.showCustomToast(getString(R.string.op_failed), R.drawable.ic_toast_failed);
                    }
                } else {
                    ToastUtils.showCustomToast(getString(R.string.op_failed), R.drawable.ic_toast_failed);
                }
            }
        }
    }

    private void updateToolbarTitle() {
        MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
        // Falls back to default_devices_title when no home detail is loaded.
        if (meshHomeDetail == null) {
            toolbar_title.setText(R.string.default_devices_title);
        } else {
            toolbar_title.setText(meshHomeDetail.getMeshName());
        }
    }

    /**
     * Subscribes handlers by event name. Each handler casts its payload, so a payload of another
     * type throws ClassCastException. Handlers that touch views return early when isActivityGone()
     * is true.
     */
    private void registerEventListeners() {
        mRxManager.on("event_update_home", new Action1() {
            @Override
            public void call(Object payload) {
                // The payload is the new home name, written straight into the title.
                handleUpdateHome((String) payload);
            }

            public void handleUpdateHome(String meshName) {
                if (isActivityGone()) {
                    return;
                }
                toolbar_title.setText(meshName);
            }
        }, this);

        mRxManager.on("event_update_home_list", new Action1() {
            @Override
            public void call(Object payload) {
                handleHomeListUpdate((Integer) payload);
            }

            public void handleHomeListUpdate(Integer payload) {
                // Only payload 1 acts, dismissing the home menu if one has been built; other
                // values are ignored.
                switch (payload) {
                    case 1:
                        if (powerMenu != null) {
                            powerMenu.dismiss();
                        }
                        break;
                }
            }
        }, this);

        mRxManager.on("event_ble_disconnect", new Action1() {
            @Override
            public void call(Object payload) {
                handleBleDisconnect((Integer) payload);
            }

            public void handleBleDisconnect(Integer payload) {
                if (isActivityGone())
                    return;
                if (disconnectSnackbar != null) {
                    disconnectSnackbar.show();
                }
            }
        }, this);

        mRxManager.on("event_ble_connected", new Action1() {
            @Override
            public void call(Object payload) {
                handleBleConnected((Integer) payload);
            }

            public void handleBleConnected(Integer payload) {
                if (isActivityGone())
                    return;
                if (disconnectSnackbar != null) {
                    disconnectSnackbar.dismiss();
                }
            }
        }, this);

        mRxManager.on("event_netword_disconnet", new Action1() {
            @Override
            public void call(Object payload) {
                handleNetDisconnect((Integer) payload);
            }

            public void handleNetDisconnect(Integer payload) {
                if (isActivityGone())
                    return;
                Logger.debug("DevicesTabFragment--mRxManager event_netword_disconnet");
                // Passes true here; the event_netword_connet handler passes false for the same
                // view.
                com.c.a.rxview.RxViewActions.gone(ll_netdisconnet).call(true);
            }
        }, this);

        mRxManager.on("event_netword_connet", new Action1() {
            @Override
            public void call(Object payload) {
                handleNetConnect((Integer) payload);
            }

            public void handleNetConnect(Integer payload) {
                if (isActivityGone())
                    return;

                Logger.debug("DevicesTabFragment--mRxManager EVENT_NETWORD_CONNET");
                com.c.a.rxview.RxViewActions.gone(ll_netdisconnet).call(false);
            }
        }, this);

    }

    /**
     * Dismisses the popup when the fragment stops, so it is not left showing over another screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (groupControlPopup != null) {
            groupControlPopup.dismiss();
        }
    }

    /**
     * The popup was created from the activity in initViews, so it is destroyed with the view and
     * the field cleared until the next initViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (groupControlPopup != null) {
            groupControlPopup.destroy();
        }
        groupControlPopup = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the lists because the shared instance outlives its views.
        fragments.clear();
        tabTitles.clear();
        groups.clear();
    }

    /**
     * Rebuilds the pages from the current home detail, pushes the lists to the adapter and hides
     * the loading indicator, such as the one shown while switching homes. With no home detail the
     * lists keep their old content but are still pushed.
     */
    public void refresh() {
        loadGroupPages();
        pagerAdapter.updateData(fragments, tabTitles);
        hideLoading();
    }

    @BindView(R.id.ll_netdisconnet)
    LinearLayout ll_netdisconnet;

    /**
     * Last home menu built, kept so the item listener and the event_update_home_list handler can
     * dismiss it; null until the menu is first shown.
     */
    private PowerMenu powerMenu = null;

    /**
     * Builds a new menu on every call: one item per home, tagged with its mesh id and given a home
     * icon for masters or a share icon otherwise, followed by a management item tagged -1.
     */
    private void showHomeMenu() {
        List<MeshHomeEntity> list = BaseApplication.getInstance().getMeshHomes();
        List<PowerMenuItem> groupMenuList = new ArrayList<>();
        for (MeshHomeEntity entity : list) {
            groupMenuList.add(new PowerMenuItem(entity.getMeshName(),
                    entity.getIsMaster() == 1 ? R.drawable.ic_home : R.drawable.ic_share_white,
                    entity.getMeshId()));
        }

        // getMeshHomes must return a non-null list, since the loop above iterates it before this
        // check.
        if (getActivity() == null) {
            return;
        }
        powerMenu = new PowerMenu.Builder(getActivity())
                .addItems(groupMenuList)
                .addItem(new PowerMenuItem(getString(R.string.home_mmanagement), R.drawable.ic_setting, -1))
                .setPlacement(PowerMenuPlacement.SHOWUP_TOP_LEFT)
                .setMenuRadius(20f)
                .setMenuShadow(20f)
                .setTextColor(getActivity().getResources().getColor(R.color.white))
                .setSelectedTextColor(Color.BLACK)
                .setMenuColor(getActivity().getResources().getColor(R.color.grey_transparent))
                .setSelectedMenuColor(getActivity().getResources().getColor(R.color.transparent_color))
                .setDividerColor(getActivity().getResources().getColor(R.color.colorPrimary))
                .setOnMenuItemClickListener(homeMenuItemClickListener)
                .build();
        // Anchored under the title view.
        powerMenu.showAsDropDown(toolbar_title);
    }

    private PowerMenuItemClickListener<PowerMenuItem> homeMenuItemClickListener = new PowerMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            // Tag -1 marks the management item added last in showHomeMenu.
            if ((int) item.getTag() == -1) {
                startActivity(new Intent(getActivity(), MeshHomeManageActivity.class));
            } else {
                MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
                if (meshHomeDetail == null) {
                    ToastUtils.showToast(R.string.op_failed);
                } else {
                    // Choosing the home already shown just closes the menu.
                    if ((int) item.getTag() == meshHomeDetail.getMeshId()) {
                        powerMenu.dismiss();
                        return;
                    }
                    // Idles the mesh service and shows a loading indicator, then asks the server
                    // for the chosen home's detail, sending its mesh id, the login token, the
                    // stored user id and the Android id.
                    MeshService.getInstance().idle(true);
                    showLoading(getString(R.string.switch_home));
                    int userId = SecurePrefs.getInt(BaseApplication.context(), "userId");
                    List<MeshHomeEntity> meshHome = BaseApplication.getInstance().getMeshHomes();
                    // position indexes the home list directly; this matches because showHomeMenu
                    // added the home items in that list's order ahead of the management item, so
                    // the list must be unchanged since the menu was built.
                    if (!ListUtils.isEmpty(meshHome)) {
                        SocketClient.sendData(CommandMessages.buildMeshDetailRequest(meshHome.get(position).getMeshId(), AppConfig.getLoginToken(), userId, DeviceUtil.getAndroidId()));
                    }
                }
            }
            // Reached on every path except the same-home case, which dismisses and returns early.
            powerMenu.dismiss();
        }
    };

    /**
     * Does nothing without a home detail, leaving earlier pages in place. Otherwise rebuilds all
     * three lists in step: for home groups [A, B, A] it yields titles [default_group, A, B],
     * fragments for null, A and B, and groups [A, B].
     */
    private void loadGroupPages() {
        MeshHomeDetail meshHomeDetail = BaseApplication.getInstance().getMeshHomeDetail();
        if (meshHomeDetail != null) {
            tabTitles.clear();
            fragments.clear();
            groups.clear();
            List<Group> meshGroups = meshHomeDetail.getGroups();
            // Only the groups of this home get a tab, with duplicates skipped by Group.equals.
            for (Group group : meshGroups) {
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
            // The first page has no group and is the tab index 0 that controlGroupOnOff sends to
            // address 0xffff.
            tabTitles.add(getString(R.string.default_group));
            Fragment deviceListFragment = DeviceListFragment.newInstance(null);
            fragments.add(deviceListFragment);
            for (Group g : groups) {
                tabTitles.add(g.getName());
                Fragment fragment = DeviceListFragment.newInstance(g);
                fragments.add(fragment);
            }
        }
    }

}
