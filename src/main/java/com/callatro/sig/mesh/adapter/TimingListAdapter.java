/*
 * Binds each scheduler entry of a device to a list row in the item_timing layout. The row shows
 * the trigger time as HH:mm, the repeat days decoded from a seven-bit week mask, and a label for
 * the action code. It also carries a switch whose toggles are posted on the RxBus with the row
 * position. convert casts every item to Scheduler, so the list given to the constructor must hold
 * only Scheduler objects. Row clicks on timing_rl go to the adapter's item-child click handling.
 */
package com.callatro.sig.mesh.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.rx.RxBus;
import com.callatro.sig.mesh.widget.SwitchView;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.Scheduler;

import java.util.List;
import java.util.Locale;

public class TimingListAdapter extends BaseQuickAdapter {

    /**
     * Day labels indexed by bit position in the week mask: index 0 is Monday through index 6
     * Sunday. They are read once from string resources when the adapter is created.
     */
    private final String[] weekDayNames = new String[]{
            BaseApplication.context().getString(R.string.mon),
            BaseApplication.context().getString(R.string.tue),
            BaseApplication.context().getString(R.string.wed),
            BaseApplication.context().getString(R.string.thu),
            BaseApplication.context().getString(R.string.fri),
            BaseApplication.context().getString(R.string.sat),
            BaseApplication.context().getString(R.string.sun)
    };

    private DeviceInfo deviceInfo;

    public TimingListAdapter(@Nullable List data) {
        super(R.layout.item_timing, data);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindScheduler(helper, (Scheduler) item);
    }

    /**
     * Fills one row. Hour and minute are zero-padded to two digits under Locale.US, so hour 7,
     * minute 5 shows as 07:05 with ASCII digits whatever the device locale.
     */
    protected void bindScheduler(final BaseViewHolder holder, final Scheduler scheduler) {

        // 时间
        holder.setText(R.id.time, String.format(Locale.US, "%02d", scheduler.getRegister().getHour())
                + ":" + String.format(Locale.US, "%02d", scheduler.getRegister().getMinute()));

        // 重复周期
        long week = scheduler.getRegister().getWeek();
        // 0x7F has all seven low bits set, meaning every day is selected, so a single every-day
        // label replaces the list of names.
        if (week == 0x7F) {
            // 每天
            holder.setText(R.id.cycle_time, R.string.every_day);
        } else {
            StringBuilder weekDays = new StringBuilder();
            boolean first = true;
            // Walks bits 0 to 6 in order and appends each matching day name, separated by spaces.
            // For example, a mask of 0x15 sets bits 0, 2 and 4 and yields the Monday, Wednesday
            // and Friday labels. A mask of 0 leaves the text empty, and bits above 6 are ignored.
            for (int index = 0; index < 7; index++) {
                if (((week >> index) & 0x01) == 0x01) {
                    if (!first) {
                        weekDays.append(" ");
                    }
                    first = false;
                    weekDays.append(weekDayNames[index]);
                }
            }
            holder.setText(R.id.cycle_time, weekDays);
        }

        // 动作
        long action = scheduler.getRegister().getAction();
        // Action codes other than 0x01, 0x00 and 0x0F leave the label empty.
        String actionName = "";
        if(0x01 == action){
            actionName = BaseApplication.context().getString(R.string.on);
        }else if(0x00 == action){
            actionName = BaseApplication.context().getString(R.string.off);
        }else if(0x0F == action){
            actionName = BaseApplication.context().getString(R.string.no_action);
        }
        holder.setText(R.id.action, actionName);

        holder.addOnClickListener(R.id.timing_rl);

        SwitchView switchView = holder.getView(R.id.timing_switch);
        // The switch shows on for every action except 0x0F, so an off action (0x00) still appears
        // enabled.
        switchView.setOpened(action != 0x0F);
        // The listener is set anew on each bind because row views are recycled. getLayoutPosition
        // is read when the toggle happens, so subscribers get the row's current position rather
        // than the one at bind time.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                RxBus.getInstance().post("event_scheduler_switch_on", holder.getLayoutPosition());
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                RxBus.getInstance().post("event_scheduler_switch_off", holder.getLayoutPosition());

            }
        });

    }
}
