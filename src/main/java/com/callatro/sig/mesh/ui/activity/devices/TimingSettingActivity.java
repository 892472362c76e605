/*
 * Lets the user create, edit or delete one timed on/off schedule on a mesh light. Each time the
 * screen starts, it registers for scheduler-status, time-status and delete events and sends the
 * phone's TAI time and zone offset to the device's time-server element. The hour and minute
 * pickers, a weekday bottom sheet and an on/off bottom sheet fill the pickers, dayChecked and
 * actionState. Confirm turns these into a Scheduler, sends it to eleAdr and waits in performed for
 * a status whose register equals the one just built, then stores it on deviceInfo and leaves.
 * Delete sends the index and leaves on the delete event. Both requests show loading and start a
 * countdown that reports back through onResult.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.c.a.rxview.RxViewActions;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.widget.NumberPickerView;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.NotificationEvent;
import com.telink.sig.mesh.light.MeshService;
import com.telink.sig.mesh.light.SchedulerNotificationParser;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.Scheduler;
import com.telink.sig.mesh.model.SigMeshModel;
import com.telink.sig.mesh.util.Arrays;
import com.telink.sig.mesh.util.MeshUtils;
import com.telink.sig.mesh.util.UnitConvert;

import java.util.ArrayList;

public class TimingSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, IntCallback
        , NumberPickerView.OnValueChangeListener, NumberPickerView.OnValueChangeListenerInScrolling, EventListener<String> {
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.set_timing_confirm)
    ImageView setTimingConfirm;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.repeat_week_day)
    TextView repeatWeekDay;
    @BindView(R.id.repeat_rl)
    RelativeLayout repeatRl;
    @BindView(R.id.action_txt)
    TextView actionTxt;
    @BindView(R.id.action_rl)
    RelativeLayout actionRl;
    @BindView(R.id.ll_delete_timing)
    LinearLayout llDeleteTiming;
    @BindView(R.id.picker_hour)
    NumberPickerView pickerHour;
    @BindView(R.id.picker_min)
    NumberPickerView pickerMin;

    /**
     * Weekday sheet, built once in initDialogs and reused. Its checkboxes write dayChecked as soon
     * as they are toggled.
     */
    private BottomSheetDialog repeatDialog;
    private BottomSheetDialog statusDialog;
    private AppCompatCheckBox mondayCb;
    private AppCompatCheckBox tuesdayCb;
    private AppCompatCheckBox wednesdayCb;
    private AppCompatCheckBox thursdayCb;
    private AppCompatCheckBox fridayCb;
    private AppCompatCheckBox saturdayCb;
    private AppCompatCheckBox sundayCb;
    private RadioGroup statusGroup;

    private DeviceInfo deviceInfo;
    /**
     * Slot sent with both save and delete. It comes from the passed-in scheduler when editing,
     * otherwise from allocSchedulerIndex.
     */
    private byte schedulerIndex;
    /**
     * Holds the intent's scheduler when editing. saveScheduler replaces it with the newly built
     * one, and performed compares notifications against whichever is current.
     */
    private Scheduler scheduler;
    /**
     * 执行动作状态:0x00表示关灯，0x01表示开灯，-1表示未选择
     */
    private int actionState = -1;

    /**
     * Key 0 is Monday through key 6 Sunday, matching bit i of the week mask and dayCheckBoxes[i].
     */
    private SparseArray<String> dayNames = new SparseArray<>(7);
    /**
     * Key i true means weekday i is selected. Keys never written read as false, so an untouched
     * screen has no days.
     */
    private SparseBooleanArray dayChecked = new SparseBooleanArray(7);
    /**
     * Chooses between setResult(88) and a success toast once the save is confirmed.
     */
    private boolean isEditScheduler;
    /**
     * Scheduler indexes already taken, read from the intent and scanned by allocSchedulerIndex.
     */
    private ArrayList<Integer> indexList;
    /**
     * Element that receives save and delete, read from the intent. It is -1 when the extra is
     * absent. The local of the same name in setDeviceTime is a different address.
     */
    private int eleAdr;
    /**
     * Built at field initialisation from the application context. Only fillSchedulerInfo reads it,
     * for the prefilled label.
     */
    private final String[] weekDayNames = new String[]{
            BaseApplication.context().getString(R.string.mon),
            BaseApplication.context().getString(R.string.tue),
            BaseApplication.context().getString(R.string.wed),
            BaseApplication.context().getString(R.string.thu),
            BaseApplication.context().getString(R.string.fri),
            BaseApplication.context().getString(R.string.sat),
            BaseApplication.context().getString(R.string.sun),};
    /**
     * Same Monday-to-Sunday order as dayChecked, so bit i ticks box i. It stays null until
     * initDialogs runs.
     */
    private AppCompatCheckBox[] dayCheckBoxes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_setting;
    }


    @Override
    protected void initViews() {
        toolbarTitle.setText(getString(R.string.timing_setting));
        initDialogs();
    }

    /**
     * Both sheets are made non-cancelable, so only their Cancel and OK buttons close them. Cancel
     * does not undo checkbox or radio changes, because those have already been written to
     * dayChecked and actionState.
     */
    private void initDialogs() {
        ///选择执行日期
        repeatDialog = new BottomSheetDialog(this);
        View vRepeat = getLayoutInflater().inflate(R.layout.bottomsheet_timing_weekend, null);
        mondayCb = vRepeat.findViewById(R.id.monday_cb);
        tuesdayCb = vRepeat.findViewById(R.id.tuesday_cb);
        wednesdayCb = vRepeat.findViewById(R.id.wednesday_cb);
        thursdayCb = vRepeat.findViewById(R.id.thursday_cb);
        fridayCb = vRepeat.findViewById(R.id.friday_cb);
        saturdayCb = vRepeat.findViewById(R.id.saturday_cb);
        sundayCb = vRepeat.findViewById(R.id.sunday_cb);
        mondayCb.setOnCheckedChangeListener(this);
        tuesdayCb.setOnCheckedChangeListener(this);
        wednesdayCb.setOnCheckedChangeListener(this);
        thursdayCb.setOnCheckedChangeListener(this);
        fridayCb.setOnCheckedChangeListener(this);
        saturdayCb.setOnCheckedChangeListener(this);
        sundayCb.setOnCheckedChangeListener(this);

        dayCheckBoxes = new AppCompatCheckBox[]{mondayCb, tuesdayCb, wednesdayCb, thursdayCb, fridayCb, saturdayCb, sundayCb};

        TextView timingWeekendCancel = vRepeat.findViewById(R.id.timing_weekend_cancel);
        TextView timingWeekendOk = vRepeat.findViewById(R.id.timing_weekend_ok);

        timingWeekendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatDialog.dismiss();
            }
        });

        timingWeekendOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 127 is bits 0..6 all set. Otherwise each checked day's name is followed by "\b".
                // For example, Monday and Wednesday give mask 5 and the label "Mon\bWed\b".
                if (getWeekBits() == 127) {
                    repeatWeekDay.setText(R.string.every_day);
                } else {
                    StringBuilder repeat = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (dayChecked.get(i))
                            repeat.append(dayNames.get(i)).append("\b");
                    }

                    repeatWeekDay.setText(repeat.toString());
                }
                repeatDialog.dismiss();
            }
        });
        repeatDialog.setContentView(vRepeat);
        repeatDialog.setCanceledOnTouchOutside(false);
        repeatDialog.setCancelable(false);

        ///开关状态
        statusDialog = new BottomSheetDialog(this);
        View vStatus = getLayoutInflater().inflate(R.layout.bottomsheet_status, null);
        statusGroup = vStatus.findViewById(R.id.status_rg);
        statusGroup.setOnCheckedChangeListener(this);
        TextView statusCancel = vStatus.findViewById(R.id.timing_status_cancel);
        TextView statusOk = vStatus.findViewById(R.id.timing_status_ok);
        statusCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusDialog.dismiss();
            }
        });
        statusOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only refreshes the label, since the radio listener has already set
                // actionState. At -1 the text is left as it was.
                if (actionState == 0) {
                    actionTxt.setText(R.string.off);
                } else if (actionState == 1) {
                    actionTxt.setText(R.string.on);
                }
                statusDialog.dismiss();
            }
        });
        statusDialog.setContentView(vStatus);
        statusDialog.setCanceledOnTouchOutside(false);
        statusDialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        dayNames.put(0, getString(R.string.mon));
        dayNames.put(1, getString(R.string.tue));
        dayNames.put(2, getString(R.string.wed));
        dayNames.put(3, getString(R.string.thu));
        dayNames.put(4, getString(R.string.fri));
        dayNames.put(5, getString(R.string.sat));
        dayNames.put(6, getString(R.string.sun));

        // Hours range 0..23 and minutes 0..59, so both later fit the byte casts in saveScheduler.
        pickerHour.setMaxValue(23);
        pickerHour.setValue(0);

        pickerMin.setMaxValue(59);
        pickerMin.setValue(0);


        pickerHour.setOnValueChangedListener(this);
        pickerMin.setOnValueChangedListener(this);
        pickerHour.setOnValueChangeListenerInScrolling(this);
        pickerMin.setOnValueChangeListenerInScrolling(this);
        // setDeviceTime dereferences this on every onStart, and performed saves the confirmed
        // scheduler onto it.
        deviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo().getDeviceInfo();

        Intent intent = getIntent();
        if (intent != null) {
            scheduler = (Scheduler) intent.getSerializableExtra("scheduler");
            isEditScheduler = intent.getBooleanExtra("isEditScheduler", false);
            indexList = intent.getIntegerArrayListExtra("indexList");
            // A missing address only raises a toast. The screen stays open and later requests go
            // to -1.
            eleAdr = intent.getIntExtra("eleAdr", -1);
            if (eleAdr == -1) {
                showToast("eleAdr error !!!");
            }

        }
        // With no scheduler this is a new one: the delete row is hidden and a free slot is picked.
        // Otherwise the existing slot is kept and the views are prefilled.
        if (scheduler == null) {
            RxViewActions.gone(llDeleteTiming).call(false);
            //分配schedulerIndex
            schedulerIndex = allocSchedulerIndex();
            Logger.debug("allocScheduler index = " + schedulerIndex);
        } else {
            schedulerIndex = scheduler.getIndex();
            fillSchedulerInfo();
        }
    }

    /**
     * 分配schedulerIndex
     *
     * @return index
     */
    private byte allocSchedulerIndex() {
        // Returns the lowest index from 0 to 15 that is not in indexList. The labelled continue
        // restarts the scan of the whole list for the next candidate. For example, [0,1,3] rejects
        // 0 and 1 and returns 2. An empty list gives 0, and so does a list holding all of 0..15,
        // because the loop ends at 16.
        if (!ListUtils.isEmpty(indexList)) {
            byte index = 0;
            nextIndex:
            while (index <= 15) {
                for (Integer i : indexList) {
                    Logger.debug("allocSchedulerIndex index ==> " + i);
                    // The Integer is unboxed and the byte is widened, so the values are compared
                    // rather than the objects.
                    if (i == index) {
                        index++;
                        continue nextIndex;
                    }
                }
                return index;
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with finishActivity in onBackPressed, which removes this screen from the stack
        // again.
        ActivityStack.getInstance().pushActivity(this);
        initEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every onStart and removed in onStop. The device time is resent each time
        // the screen comes back.
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_SCHEDULER_STATUS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_TIME_STATUS", this);
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_DELETE_SCHEDULER", this);

        setDeviceTime();
    }

    private void initEvents() {

    }

    /**
     * The sheets are shown only if they are not already showing, so repeated taps don't stack
     * them.
     */
    @OnClick({R.id.set_timing_confirm, R.id.toolbar_back, R.id.action_rl, R.id.repeat_rl, R.id.ll_delete_timing})
    public void UIClick(View v) {
        switch (v.getId()) {
            case R.id.set_timing_confirm:
                saveScheduler();
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.action_rl:
                if (statusDialog != null && !statusDialog.isShowing()) {
                    statusDialog.show();
                }
                break;
            case R.id.repeat_rl:
                if (repeatDialog != null && !repeatDialog.isShowing()) {
                    repeatDialog.show();
                }
                break;
            case R.id.ll_delete_timing:
                //删除定时任务
                showDeleteDialog();
                break;

        }
    }

    /**
     * 填充定时数据
     */
    private void fillSchedulerInfo() {
        // Copies the scheduler's time, weekdays and action into both the widgets and the state
        // fields, so confirming without changes rebuilds an equal scheduler.
        if (scheduler != null) {
            Scheduler.Register register = scheduler.getRegister();
            //时
            int hour = (int) register.getHour();
            Logger.debug("TimingSettingActivity fillSchedulerInfo hour: " + hour);
            pickerHour.setValue(hour);
            //分
            int min = (int) register.getMinute();
            Logger.debug("TimingSettingActivity fillSchedulerInfo hour: " + min);
            pickerMin.setValue(min);

            //星期
            long weekBits = register.getWeek();
            if (weekBits == 0x7F) {
                repeatWeekDay.setText(R.string.every_day);
                for (int i = 0; i < 7; i++) {
                    dayChecked.put(i, true);
                    dayCheckBoxes[i].setChecked(true);
                }
            } else {
                //星期
                for (int i = 0; i < 7; i++) {
                    // Bit i maps to weekday i. For example, mask 33 (0b0100001) selects Monday
                    // (bit 0) and Saturday (bit 5).
                    dayChecked.put(i, ((weekBits >> i) & 1L) == 1);
                }
                // Here "\b" comes before each name, and the label is reset inside the loop, so the
                // last checked day leaves the full string. setChecked(true) also fires
                // onCheckedChanged, which writes the same value back into dayChecked.
                StringBuilder repeat = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    if (dayChecked.get(i)) {
                        dayCheckBoxes[i].setChecked(true);
                        repeat.append("\b").append(weekDayNames[i]);
                        repeatWeekDay.setText(repeat.toString());
                    }
                }
            }

            //开关状态
            long action = register.getAction();
            // check() fires the RadioGroup listener, which sets actionState, so an edited
            // scheduler passes isInputValid without reopening the sheet. An action other than 0 or
            // 1 leaves actionState at -1.
            if (action == 1) {
                statusGroup.check(R.id.on_rb);
                actionTxt.setText(R.string.on);
            } else if (action == 0) {
                statusGroup.check(R.id.off_rb);
                actionTxt.setText(R.string.off);
            }

        }

    }

    /**
     * 删除定时任务
     */
    private void showDeleteDialog() {
        // Confirming shows loading, starts a countdown with code 1 and asks eleAdr to drop
        // schedulerIndex. Success arrives as EVENT_DELETE_SCHEDULER in performed.
        MaterialDialog deleteDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.confirm) + getString(R.string.delete_timing) + "?")
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        showLoading();
                        startCountdown(10, 1, TimingSettingActivity.this);
                        //请求删除定时任务
                        MeshService.getInstance().deleteSchedulerByIndex(eleAdr, 0, schedulerIndex);
                    }
                }).build();

        // Showing a dialog on a finishing activity would fail, so it is skipped then.
        if (!this.isFinishing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // performed also calls this after a confirmed save or delete, so the screen leaves the
        // stack by the same path.
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the registrations made in onStart, so events that arrive while the screen is
        // stopped are not handled here.
        BaseApplication.getInstance().removeEventListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResult(int result) {
        if (result == 1) {
            hideLoading();
        } else {
            makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
        }
    }




    @Override
    public void onPickerValueChanged(NumberPickerView picker, int oldVal, int newVal) {

    }

    @Override
    public void onPickerScrolling(NumberPickerView picker, int oldVal, int newVal) {
        // Gives haptic feedback on each value passed while scrolling.
        DeviceUtil.vibrateShort();
    }

    /**
     * 校准时间
     */
    private void setDeviceTime() {

        // The target is the element carrying the time-server model, not the scheduler's eleAdr. If
        // it is missing, a toast is shown and nothing is sent. The returned flag is only logged,
        // and confirmation appears as EVENT_TYPE_TIME_STATUS.
        long time = MeshUtils.getTaiTime();
        int zone = UnitConvert.getZoneOffset();
        int eleAdr = deviceInfo.getTargetEleAdr(SigMeshModel.SIG_MD_TIME_S.modelId);
        if (eleAdr == -1) {
            showToast("eleAdr error !");
            return;
        }
        boolean result = MeshService.getInstance().setTime(eleAdr, 1, time, zone, null);
        if (result) {
            Logger.debug("setTime time: " + time + " zone " + zone);
        } else {
            Logger.debug("setTime fail");
        }
    }

    /**
     * 保存定时器
     */
    private void saveScheduler() {
        //判断是否同时满足开关状态和日期条件
        if (!isInputValid()) {
            // Requires an action and at least one weekday. Hour and minute always have a value
            // from the pickers.
            showToastRes(R.string.set_cond);
            return;
        }

        // Loading and the code-2 countdown start before sending, so a reply that never comes still
        // ends through onResult.
        showLoading();
        startCountdown(10, 2, this);

        //年份: 一定为100
        int year = 100;
        //月份: 0xFFF 表示每月都是用这个定时器, 0x002 则表示2月使用这个定时器
        int month = 0;

        //天
        int day = 0;
        //时
        int hour = pickerHour.getValue();
        //分
        int min = pickerMin.getValue();
        //秒
        int second = 60;
        //星期
        int week = 0;
        // Monday to Sunday as bits 0..6. For example, Monday plus Friday gives 17.
        week = getWeekBits();

        //动作
        int action = actionState;

        //渐变时间
        int transTime = 0;

        //场景id
        int sceneId = 0;
        // Always 0xFFF, which the comment above describes as every month.
        month = getMonthBits();
        // Overwrites the field so performed compares replies against this build. The second sent
        // is the literal 1, while the local second is only printed in the log below.
        scheduler = new Scheduler.Builder()
                .setIndex(schedulerIndex)
                .setYear((byte) year)
                .setMonth((short) month)
                .setDay((byte) day)
                .setHour((byte) hour)
                .setMinute((byte) min)
                .setSecond((byte) 1)
                .setWeek((byte) week)
                .setAction((byte) action)
                .setTransTime((byte) transTime)
                .setSceneId((short) sceneId)
                .build();

        Logger.debug("TimingSettingActivity scheduler params year: " + year + " month: " + month + " day: " + day
                + " hour: " + hour + " minute: " + min + " second: " + second + " week: " + week + " action: " + action);
        Logger.debug("TimingSettingActivity scheduler register: " + Long.toBinaryString(scheduler.getRegisterParam0()));

        //设置定时任务
        MeshService.getInstance().setSchedulerAction(eleAdr, true, 0, scheduler, null);
    }

    /**
     * 判断是否同时满足开关状态和日期条件
     *
     * @return 是否同时满足开关状态和日期条件
     */
    private boolean isInputValid() {
        // This local shadows the field and is true once on or off has been picked.
        boolean actionState = this.actionState != -1;

        boolean weekState = false;

        for (int i = 0; i < 7; i++) {
            if (dayChecked.get(i)) {
                weekState = true;
                break;
            }
        }
        return actionState && weekState;
    }

    /**
     * 获取星期的格式
     *
     * @return week
     */
    public int getWeekBits() {
        // Bit i is set when dayChecked holds day i. For example, Tuesday and Sunday give 2 | 64 =
        // 66.
        int bits = 0;
        for (int i = 0; i < 7; i++) {
            if (dayChecked.get(i)) {
                bits |= (1 << i);
            }
        }
        return bits;
    }

    public int getMonthBits() {
        // Sets bits 0..11 regardless of input and returns 4095 (0xFFF).
        int bits = 0;
        for (int i = 0; i < 12; i++) {
            bits = 1 << i | bits;
        }
        return bits;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle, including programmatic setChecked, writes through at once. Unknown ids are
        // ignored.
        switch (buttonView.getId()) {
            case R.id.monday_cb:
                dayChecked.put(0, isChecked);
                break;
            case R.id.tuesday_cb:
                dayChecked.put(1, isChecked);
                break;
            case R.id.wednesday_cb:
                dayChecked.put(2, isChecked);
                break;
            case R.id.thursday_cb:
                dayChecked.put(3, isChecked);
                break;
            case R.id.friday_cb:
                dayChecked.put(4, isChecked);
                break;
            case R.id.saturday_cb:
                dayChecked.put(5, isChecked);
                break;
            case R.id.sunday_cb:
                dayChecked.put(6, isChecked);
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current id, which equals checkedId. An id that is neither on nor off
        // leaves actionState unchanged.
        int id = group.getCheckedRadioButtonId();
        if (id == R.id.on_rb) {
            actionState = 1;
        } else if (id == R.id.off_rb) {
            actionState = 0;
        }
    }


    @Override
    public void performed(Event<String> event) {
        // Events arriving while the screen closes are dropped so no UI is touched.
        if (isFinishing()) {
            return;
        }
        switch (event.getType()) {
            case "com.telink.sig.mesh.EVENT_TYPE_SCHEDULER_STATUS":
                byte[] data = ((NotificationEvent) event).getRawData();
                Logger.debug("scheduler: " + Arrays.bytesToHexString(data, ":"));
                // An unparsable payload is ignored, and loading then stays until the countdown
                // reports.
                SchedulerNotificationParser.SchedulerInfo schedulerInfo = SchedulerNotificationParser.create().parse(data);
                if (schedulerInfo == null) {
                    return;
                }

                // A status that arrives while no scheduler is held is ignored.
                if (scheduler != null) {
                    Logger.debug("TimingSettingActivity schedulerInfo.register = " + schedulerInfo.register);
                    Logger.debug("TimingSettingActivity scheduler.getRegisterParam0() = " + scheduler.getRegisterParam0());
                    // A match means the device holds exactly what was sent. It is then stored
                    // locally, and the result code or toast depends on edit or create. Any other
                    // register hides loading and reports an error without leaving.
                    if (schedulerInfo.register == scheduler.getRegisterParam0()) {
                        //定时添加成功
                        //保存数据到本地
                        deviceInfo.saveScheduler(scheduler);
                        hideLoading();
                        if (isEditScheduler) {
                            setResult(88);
                        } else {
                            showToastRes(R.string.add_timing_success);
                        }
                        onBackPressed();
                    } else {
                        hideLoading();
                        showToast("scheduler err");
                    }

                }
                break;
            case "com.telink.sig.mesh.EVENT_TYPE_TIME_STATUS":
                Logger.info("set time success");
                break;
            // Any delete event ends the screen. The index is not checked against schedulerIndex.
            case "com.telink.sig.mesh.EVENT_DELETE_SCHEDULER":
                hideLoading();
                showToastRes(R.string.delete_success);
                onBackPressed();
                break;
        }
    }
}
