package com.calvatix.sharebox.entity.spaceinfobean;

import java.io.Serializable;

/**
 * Payload of SpaceInfoBean.
 */
public class SpaceInfoData implements Serializable {
}
