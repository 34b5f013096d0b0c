/*
 * Carries one version-update entry as a serializable response; the field stays null until
 * setVersionUpdateEntity is called, and toString prints it through the entity's own toString.
 */
package com.calvatix.framwork.net.business.response;

import com.calvatix.framwork.bean.VersionUpdateEntity;

/**
 * 本应用的版本信息
 */
public class SystemVersionUpdateRsp implements java.io.Serializable {

    private VersionUpdateEntity versionUpdateEntity;

    public VersionUpdateEntity getVersionUpdateEntity() {
        return versionUpdateEntity;
    }

    public void setVersionUpdateEntity(VersionUpdateEntity versionUpdateEntity) {
        this.versionUpdateEntity = versionUpdateEntity;
    }

    @Override
    public String toString() {
        return "SystemVersionUpdateRsp{versionUpdateEntity=" + versionUpdateEntity + "}";
    }
}
