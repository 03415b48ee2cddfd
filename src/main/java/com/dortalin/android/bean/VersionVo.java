/*
 * Holds a version-check answer: the force-update flag, a download URL and the latest version
 * number. All three are Strings, so interpreting the flag and comparing versions is left to the
 * caller.
 */
package com.dortalin.android.bean;

public class VersionVo {
    private String updateForceFlag;
    private String downloadUrl;
    private String latestVersionNo;

    public String getUpdateForceFlag() {
        return updateForceFlag;
    }

    public void setUpdateForceFlag(String updateForceFlag) {
        this.updateForceFlag = updateForceFlag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLatestVersionNo() {
        return latestVersionNo;
    }

    public void setLatestVersionNo(String latestVersionNo) {
        this.latestVersionNo = latestVersionNo;
    }

}
