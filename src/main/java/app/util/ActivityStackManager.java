/*
 * Keeps a process-wide record of open activities so they can be looked up by exact class or
 * finished together. Activities are added through addActivity and leave through removeActivity,
 * finishAndRemove or finishAll. The backing Stack is a static field created on the first add, so
 * every method first checks it for null and treats that as empty. getInstance hands out one shared
 * object, but because the stack is static, any instance would see the same entries.
 */
package app.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
    private static Stack<Activity> activityStack;
    private static ActivityStackManager instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * Any exception thrown while finishing is printed and swallowed, which lets shutdown paths
     * such as AppUtils.finishAdsAndActivities call this without a try block.
     */
    public void finishAllSafely() {
        try {
            finishAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are not checked, so adding the same activity twice stores it twice.
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * Stack.remove drops only the first equal entry, so a duplicate added twice stays listed after
     * one call. A null activity is ignored.
     */
    public void finishAndRemove(Activity activity) {
        if (activityStack == null) {
            return;
        }
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * Uses exact class equality, so instances of subclasses of clazz are left alone.
     */
    public void finishActivitiesOfClass(Class<?> clazz) {
        if (activityStack == null) {
            return;
        }
        // Removing while iterating can throw; the exception is swallowed
        try {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(clazz)) {
                    finishAndRemove(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishAll() {
        if (activityStack == null) {
            return;
        }
        // Null entries are skipped, and the stack is cleared only after finish has been called on
        // every entry.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Returns the earliest-added activity whose runtime class equals clazz exactly, or null when
     * there is no match or no stack yet.
     */
    public Activity findActivity(Class<?> clazz) {
        if (activityStack == null) {
            return null;
        }
        for (Activity activity : activityStack) {
            if (activity != null && activity.getClass().equals(clazz)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Uses the same match as findActivity but reports only whether an entry exists.
     */
    public boolean containsActivity(Class<?> clazz) {
        if (activityStack == null) {
            return false;
        }
        for (Activity activity : activityStack) {
            if (activity != null && activity.getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the entry without calling finish, unlike finishAndRemove.
     */
    public void removeActivity(Activity activity) {
        try {
            if (activityStack == null) {
                return;
            }
            if (activity != null) {
                activityStack.remove(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
