/*
 * Keeps one process-wide list of Activity instances in the order they were added. Screens register
 * with addActivity and deregister with removeActivity, and callers can look one up by class or ask
 * for the top-most one that is not finishing. finishAll finishes every tracked activity and
 * empties the list. The single instance sits in a nested holder class, which the JVM creates the
 * first time getInstance reads it.
 */
package com.calvatix.sharebox.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity堆栈
 */
public class ActivityStack {

    /**
     * Order matters here: getTopActivity scans from the end, so the last added activity counts as
     * the top.
     */
    private List<Activity> activities = new ArrayList<>();


    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addActivity(Activity activity){
        // Duplicates are rejected using equals, so registering the same activity twice keeps a
        // single entry.
        if(!activities.contains(activity)){
            activities.add(activity);
        }
    }

    public <T> boolean hasActivity(Class<T> cls){
        if (activities != null && !activities.isEmpty()){
            for(Activity activity : activities){
                // isInstance also matches subclasses of cls.
                if(cls.isInstance(activity)){
                    return true;
                }
            }
        }

        return false;
    }

    public void finishAll(){

        if (activities != null && !activities.isEmpty()) {
            for (Activity a : activities) {
                // Null entries and activities already finishing are skipped, but the list is
                // cleared in full afterwards.
                if(a != null && !a.isFinishing()) {
                    a.finish();
                }
            }

            activities.clear();
        }
    }

    public <T> Activity findActivity(Class<T> cls){
        if (activities != null && !activities.isEmpty()) {
            for (Activity a : activities) {
                // Returns the earliest-added match, not the top-most one.
                if(cls.isInstance(a)){
                    return a;
                }
            }
        }

        return null;
    }

    /**
     * 从后往前循环,直到找到一个非finishing的activity.
     */
    public <T> Activity getTopActivity(){
        if (activities != null && !activities.isEmpty()){
            final int size = activities.size();
            for (int i=size-1;i>=0;i--){
                Activity a = activities.get(i);
                if (a != null && !a.isFinishing()){
                    return a;
                }
            }
        }
        return null;
    }

    public <T> Activity getActivity(Class<T> cls){
        return findActivity(cls);
    }

    public void removeActivity(Activity activity){
        if(activities.contains(activity)){
            activities.remove(activity);
        }
    }


    private ActivityStack(){

    }

    static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which happens inside getInstance.
         */
        public static ActivityStack INSTANCE = new ActivityStack();
    }
}
