package com.calvatix.sharebox.entity.iotbean;

import java.io.Serializable;

/**
 * One IoT device entry of a device-list or bind response (IotData.list, IotBindBean.data).
 */
public class IotItem implements Serializable {
}
