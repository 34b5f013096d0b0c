/*
 * Plain serializable record of one box, with public fields and no logic.
 */
package com.calvatix.sharebox.model;

import java.io.Serializable;

public class BoxInfo implements Serializable {

    public String boxSn;
    public String boxName;
    public String boxCode;
    public int hasNetwork;
}
