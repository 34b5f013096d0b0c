/*
 * Serializable entry with a path, a type and an integer directory flag; its name and Boolean flag
 * are derived on each read rather than taken from stored values.
 */
package com.calvatix.sharebox.entity.sharelistbean;

import com.calvatix.sharebox.util.FileUtil;

import java.io.Serializable;

public class Sharelist_Option implements Serializable {
    public Boolean getDirflag() {
        // Only isDir == 1 yields TRUE; 0, 2 or -1 yield FALSE, and the result overwrites any value
        // set through setDirflag.
        if(isDir == 1)
            Dirflag = Boolean.TRUE;
        else
            Dirflag = Boolean.FALSE;

        return Dirflag;
    }



    public String getName() {
        // Recomputed from path on every call, so a value passed to setName is replaced here.
        name = FileUtil.getFileNameFromPath(path);
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public int isDir() {
        return isDir;
    }

    public void setDir(int dir) {
        isDir = dir;
    }

    public void setDirflag(Boolean dirflag) {
        Dirflag = dirflag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    String path;
    String name;
    int type;
    int isDir;
    Boolean Dirflag;

}
