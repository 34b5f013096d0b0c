/*
 * Mutable pair of a time value and a progress value, with getters, setters and a toString that
 * prints both.
 */
package com.calvatix.sharebox.service.action.executors;

public class TimeProgressBean {
    private long time;
    private long progress;

    public TimeProgressBean(long time, long progress){
        this.time = time;
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }

    public long getTime() {
        return time;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * For time 5 and progress 40 this gives TimeProgressBean{time=5, progress=40}.
     */
    @Override
    public String toString() {
        return "TimeProgressBean{" +
                "time=" + time +
                ", progress=" + progress +
                '}';
    }
}
