/*
 * Serializable wrapper holding a single VersionVo in a package-private field, read and written
 * through accessors.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

public class VersionVos implements Serializable {
    private static final long serialVersionUID = 1L;
    
    VersionVo versionVo;

    public VersionVo getVersionVo() {
        return versionVo;
    }

    public void setVersionVo(VersionVo versionVo) {
        this.versionVo = versionVo;
    }
}
