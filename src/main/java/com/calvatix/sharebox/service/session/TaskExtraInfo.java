package com.calvatix.sharebox.service.session;

import androidx.annotation.NonNull;

/**
 * Business information attached to a transfer task: the action that created it, such as
 * "download", "upload" or "sharecode/download".
 */
public class TaskExtraInfo {
    private final String action;

    public TaskExtraInfo(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @NonNull
    @Override
    public String toString() {
        return "TaskExtraInfo{action=" + action + "}";
    }
}
