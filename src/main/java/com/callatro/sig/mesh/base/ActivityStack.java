/*
 * Keeps a process-wide record of live activities in one static stack, so that code anywhere can
 * look them up, finish them or count them. Activities enter through pushActivity and leave through
 * removeActivity or the finish methods. The instance methods reach the stack only after
 * getInstance has created it. The finish methods drop an entry before calling finish on it, and
 * lookups scan from the oldest entry to the newest.
 */
package com.callatro.sig.mesh.base;

import android.app.Activity;

import com.callatro.sig.mesh.ui.activity.main.MainActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 用于管理所有Activity
 *
 */
public class ActivityStack {
    private static Stack<Activity> activityStack;

    private static ActivityStack instance;

    private ActivityStack() {
    }

    /**
     * Creates the singleton on first use, and it also swaps in a fresh stack whenever the current
     * one is null or empty, so each instance method on the returned object finds a non-null stack.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        if (null == activityStack || activityStack.empty()) {
            activityStack = new Stack<>();
        }
        return instance;
    }

    /**
     * Static and usable before getInstance, so it returns null when the stack was never created.
     * It matches the exact class, so a subclass of cls does not match, and the oldest match wins.
     */
    public static Activity findActivity(Class<?> cls) {
        Activity activity = null;
        if(activityStack!=null){
            for (Activity aty : activityStack) {
                if (aty.getClass().equals(cls)) {
                    activity = aty;
                    break;
                }
            }
        }
        return activity;
    }
    /**
     * 添加到堆栈
     *
     * @param activity
     */
    public void pushActivity(Activity activity) {
        // Duplicates are allowed: pushing the same activity twice leaves two entries, and
        // removeActivity removes only the first.
        activityStack.add(activity);
    }

    /**
     * 从堆栈移除（不关闭）
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭栈顶的活动
     */
    public void finishTopActivity() {
        if (!activityStack.empty()) {
            Activity activity = activityStack.lastElement();
            finishActivity(activity);
        }
    }

    /**
     * 关闭一个活动并移除
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // An activity that is not in the stack is neither removed nor finished.
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 关闭相应的活动
     *
     * @param cls
     */
    public void finishActivityByClass(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                // finishActivity changes the stack inside this for-each loop, and the break right
                // after it stops the iterator before its next step, so only the oldest match is
                // finished.
                finishActivity(activity);
                break;
            }
        }
    }

    /**
     * 关闭所有活动
     */
    public void finishAllActivities() {
        // Every non-null entry is finished first and the stack is cleared only at the end, so the
        // indexes stay valid during the loop.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 关闭除了主页
     */
    public void finishAllExceptMain() {
        for(Iterator<Activity> iterator=activityStack.iterator();iterator.hasNext();){
            Activity act=iterator.next();
            if(act!=null){
                // If the app package is com.callatro.sig.mesh and the local name is
                // ui.activity.main.MainActivity, the joined name equals MainActivity's full name.
                // Each other non-null entry is removed through the iterator and then finished, and
                // null entries stay.
                if (!act.getPackageName().concat(".")
                        .concat(act.getLocalClassName())
                        .equals(MainActivity.class.getName())) {
                    iterator.remove();
                    act.finish();
                }
            }
        }

    }
    public int getActivityCount(){
        return activityStack.size();
    }
}
