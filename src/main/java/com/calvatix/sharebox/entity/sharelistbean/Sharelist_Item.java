package com.calvatix.sharebox.entity.sharelistbean;

import com.calvatix.sharebox.util.TimeUtil;

import java.io.Serializable;

/**
 * One visit-code (share) record of the box: the shared file, its token and creation time (epoch
 * milliseconds). checked is the list's selection state.
 */
public class Sharelist_Item implements Serializable {
    Sharelist_Option option;
    String token;
    long create_time;
    boolean checked = false;

    public Sharelist_Option getOption() {
        return option;
    }

    public String getToken() {
        return token;
    }

    public long getCreate_time() {
        return create_time;
    }

    /**
     * Creation time as "yyyy-MM-dd HH:mm".
     */
    public String getCreate_Date() {
        return TimeUtil.formatAddTime(create_time);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
