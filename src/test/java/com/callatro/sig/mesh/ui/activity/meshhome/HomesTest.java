/*
 * Drives the app's home screens end to end under Robolectric. The static helpers form a navigation
 * chain that the share tests also import: main or logInAs lands on the loaded main screen, menu
 * opens the homes popup, manage takes its last row into home management, and openHome picks a row
 * there into home settings. Text is entered through input, which acts on the latest dialog. Each
 * test holds one AppDriver in d, which the @After hook closes. The home names asserted here are
 * those of fresh accounts made unique by unique().
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.callatro.sig.mesh.AppDriver;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.callatro.sig.mesh.ui.activity.user.UserSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Homes: homes menu of the main screen → home management → home settings. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {
    /**
     * Every test assigns this before anything else, because close() calls it without a null check.
     */
    AppDriver d;

    @After
    public void close() {
        d.close();
    }

    static String unique(String prefix) {
        // Appends the current nanoTime in base 36, so a prefix such as "home" becomes a new
        // account name on every call and tests never share server-side homes.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** The main screen with its home loaded. */
    static void loaded(AppDriver d) {
        // Reaching MainActivity is not enough: the helpers below click the toolbar title, so this
        // also waits until the home detail is loaded and the title view exists.
        assertTrue(d.reach(MainActivity.class, 15000));
        assertTrue(d.runUntil(10000, () -> BaseApplication.getInstance().getMeshHomeDetail() != null
                && d.top.findViewById(R.id.toolbar_title) != null));
    }

    static AppDriver main(String account) throws Exception {
        // The account is remembered before launch so that the launched app starts logged in with
        // it rather than at the login screen.
        AppDriver.remember(account, "pass1234");
        AppDriver d = new AppDriver().launch();
        loaded(d);
        return d;
    }

    /** Me tab → settings → log out → log in with another account. */
    static void logInAs(AppDriver d, String account) {
        d.top.findViewById(R.id.me).performClick();
        // Gives the tab switch time to show the Me page before its settings button is looked up.
        d.run(300);
        d.top.findViewById(R.id.layout_setting_btn).performClick();
        assertTrue(d.reach(UserSettingActivity.class, 5000));
        d.top.findViewById(R.id.user_set_logout_tv).performClick();
        // Logging out asks for confirmation in a MaterialDialog; the positive button goes ahead.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(d.reach(LoginActivity.class, 5000));
        ((EditText) d.top.findViewById(R.id.account_edt)).setText(account);
        ((EditText) d.top.findViewById(R.id.pwd_edt)).setText("pass1234");
        d.top.findViewById(R.id.login_btn).performClick();
        loaded(d);
    }

    /** Opens the homes menu of the devices tab: its rows, the last is "home management". */
    static List<TextView> menu(AppDriver d) {
        d.top.findViewById(R.id.toolbar_title).performClick();
        // Clicking the title opens a popup window, and its content view holds the rows read below.
        ViewGroup list = (ViewGroup) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        List<TextView> rows = new ArrayList<>();
        // Children alternate row, divider, row, so even indices are rows: 5 children give rows 0,
        // 2 and 4.
        for (int i = 0; i < list.getChildCount(); i += 2) {   // rows and dividers
            rows.add((TextView) list.getChildAt(i));
        }
        return rows;
    }

    static List<String> names(List<TextView> rows) {
        List<String> out = new ArrayList<>();
        // Drops the last row, which is the management entry and not a home. The list must hold at
        // least that row, or subList(0, -1) throws.
        for (TextView t : rows.subList(0, rows.size() - 1)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    static void manage(AppDriver d) {
        List<TextView> rows = menu(d);
        rows.get(rows.size() - 1).performClick();
        assertTrue(d.reach(MeshHomeManageActivity.class, 5000));
    }

    static void openHome(AppDriver d, int position) {
        manage(d);
        // The clickable area of the row at that adapter position opens that home's settings.
        item(d, R.id.mesh_home_lv, position, R.id.mesh_home_item_rl);
        assertTrue(d.reach(MeshHomeSettingActivity.class, 5000));
    }

    static void item(AppDriver d, int list, int position, int child) {
        RecyclerView rv = d.top.findViewById(list);
        // Robolectric does not lay out views on its own, and a RecyclerView has no view holder for
        // a position until it has been laid out. Laying out at 1000 by 2000 binds the rows that
        // fit in that area.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // This gives null, and so throws here, for a position outside the laid-out area.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(child).performClick();
    }

    static void back(AppDriver d) {
        d.top.onBackPressed();
        // Lets the finishing activity go and the one beneath it resume.
        d.run(300);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the input dialog and confirms if it lets one. */
    static boolean input(AppDriver d, String text) {
        // Both calls re-read the latest dialog, so this acts on whichever input dialog was opened
        // last.
        dialog().getInputEditText().setText(text);
        View ok = dialog().getActionButton(DialogAction.POSITIVE);
        if (ok.isEnabled()) {
            ok.performClick();
        }
        d.run(300);
        // The button's enabled state is read after the click. True therefore means the dialog
        // itself accepted the text, whatever the app did with it afterwards.
        return ok.isEnabled();
    }

    static void createHome(AppDriver d, String name) {
        manage(d);
        d.top.findViewById(R.id.mesh_add_home).performClick();
        // The add-home dialog must accept the name, after which the app returns to the main
        // screen.
        assertTrue(input(d, name));
        assertTrue(d.reach(MainActivity.class, 5000));
        // The menu is reopened on each poll until the new home shows up among its names.
        assertTrue(d.runUntil(5000, () -> names(menu(d)).contains(name)));
    }

    @Test
    public void createsRenamesAndDeletesASecondHome() throws Exception {
        // A fresh account starts with the single home "My Home".
        d = main(unique("home"));
        assertEquals(Arrays.asList("My Home"), names(menu(d)));
        createHome(d, "Office");
        assertEquals(Arrays.asList("My Home", "Office"), names(menu(d)));

        // Position 1 in the management list is the home just created, "Office".
        openHome(d, 1);
        d.top.findViewById(R.id.mesh_home_name_rl).performClick();
        input(d, "Work");
        assertTrue(d.runUntil(5000, () -> d.texts().contains("Work")));
        back(d);
        // The rename has to show on both levels: first in settings, then in the management list
        // after the first back press.
        assertTrue(d.runUntil(2000, () -> d.top instanceof MeshHomeManageActivity && d.texts().contains("Work")));
        back(d);
        assertTrue(d.reach(MainActivity.class, 5000));
        assertEquals(Arrays.asList("My Home", "Work"), names(menu(d)));
        // the current home, renamed twice: the devices tab's title follows each name
        for (String name : new String[]{"Flat", "Loft"}) {
            // Position 0 is the current home, so after each rename the main screen's title must
            // show the new name.
            openHome(d, 0);
            d.top.findViewById(R.id.mesh_home_name_rl).performClick();
            input(d, name);
            assertTrue(d.runUntil(5000, () -> d.texts().contains(name)));
            back(d);
            back(d);
            assertTrue(d.reach(MainActivity.class, 5000));
            assertEquals(name, ((TextView) d.top.findViewById(R.id.toolbar_title)).getText().toString());
        }

        // After two renames the homes are "Loft" and "Work"; deleting the one at position 1 must
        // leave only "Loft".
        openHome(d, 1);
        TextView delete = d.top.findViewById(R.id.mesh_delete_home);
        assertEquals(d.top.getString(R.string.delete_home), delete.getText().toString());
        delete.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(d.reach(MainActivity.class, 5000));
        assertTrue(d.runUntil(5000, () -> names(menu(d)).equals(Arrays.asList("Loft"))));
    }

    @Test
    public void aHomeNoLongerSharedLeavesTheListAndTheShareIconWithIt() throws Exception {
        String owner = unique("owner"), guest = unique("guest");
        AppDriver.remember(owner, "pass1234");
        AppDriver.remember(guest, "pass1234");
        // The owner's home at index 0 is shared with the guest before the guest's app starts, so
        // the guest's list shows it from the start.
        AppDriver.share(owner, "pass1234", 0, guest);
        d = main(guest);
        manage(d);
        // Row 0 carries a left drawable and row 1 none.
        assertNotNull(shareIcon(d, 0));
        assertNull(shareIcon(d, 1));
        // the owner ends the share from their phone while the guest looks at the list
        try (AppDriver.Session s = new AppDriver.Session(owner, "pass1234")) {
            // The meshId comes from the first element of the data array returned by the first
            // request, and the second request is sent with that meshId and the guest's name. The
            // try block closes the session afterwards.
            s.request(16, "meshId", s.request(3).getJSONArray("data").getJSONObject(0).getIntValue("meshId"),
                    "shareUserName", guest, "push_title", "Share", "push_desc", "Share ended");
        }
        // Polls the list's adapter until only one row is left.
        assertTrue(d.runUntil(5000, () -> ((RecyclerView) d.top.findViewById(R.id.mesh_home_lv)).getAdapter().getItemCount() == 1));
        // The remaining row, now at position 0, has no left drawable.
        assertNull(shareIcon(d, 0));
    }

    /** The icon drawn before the name of that row of the home management list, as laid out. */
    static Object shareIcon(AppDriver d, int position) {
        // Lays the list out in the same way item() does, so the row's view holder exists.
        RecyclerView rv = d.top.findViewById(R.id.mesh_home_lv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Index 0 of getCompoundDrawables is the left drawable; it is null when the row has none.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mesh_home_name)).getCompoundDrawables()[0];
    }

    @Test
    public void homeNamesAreOneToTenLettersOrDigitsAndUniqueAndTheLastHomeStays() throws Exception {
        d = main(unique("home"));
        // The only home cannot be deleted, so its delete button is hidden.
        openHome(d, 0);
        assertEquals(View.GONE, d.top.findViewById(R.id.mesh_delete_home).getVisibility());
        d.top.findViewById(R.id.mesh_home_name_rl).performClick();
        // The dialog disables confirm for an empty name and for eleven characters ("ElevenChars"),
        // so length is checked as the user types.
        assertFalse(input(d, ""));
        assertFalse(input(d, "ElevenChars"));
        // A name of a valid length containing "-" can be confirmed, but the app then rejects it
        // with the format-error toast.
        assertTrue(input(d, "Bad-Name"));
        assertEquals(d.top.getString(R.string.mesh_name_format_error), AppDriver.toast());
        back(d);
        back(d);

        createHome(d, "Office");
        openHome(d, 0);
        d.top.findViewById(R.id.mesh_home_name_rl).performClick();
        // Renaming "My Home" to the other home's name, "Office", is refused as a repeat.
        input(d, "Office");
        assertEquals(d.top.getString(R.string.home_name_repeat), AppDriver.toast());
        back(d);
        d.top.findViewById(R.id.mesh_add_home).performClick();
        // Adding " Office" with a leading space is expected to be refused as a repeat too.
        input(d, " Office");
        assertEquals(d.top.getString(R.string.home_name_repeat), AppDriver.toast());
        d.run(1000);
        // After a second's wait the app still holds exactly the two homes, so neither refused
        // attempt created one.
        assertEquals(2, BaseApplication.getInstance().getMeshHomes().size());
    }
}
