/*
 * Carries the four box identity fields that ServiceInfo2 decodes from the boxInfo JSON attribute,
 * with each field named after its JSON key.
 */
package app.box.model;

import java.io.Serializable;

public class BoxInfo implements Serializable {
    public String boxSn;
    public String boxCode;
    public String remark;
    public String boxName;

    public BoxInfo(String boxSn, String boxCode, String remark, String boxName) {
        this.boxSn = boxSn;
        this.boxCode = boxCode;
        this.remark = remark;
        this.boxName = boxName;
    }
}
