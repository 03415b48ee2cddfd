/*
 * Serializable wrapper holding a single PolicyVo in a package-private field, read and written
 * through accessors.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

public class PolicyVos implements Serializable {
    private static final long serialVersionUID = 1L;
    PolicyVo policyVo;

    public PolicyVo getPolicyVo() {
        return policyVo;
    }

    public void setPolicyVo(PolicyVo policyVo) {
        this.policyVo = policyVo;
    }
}
