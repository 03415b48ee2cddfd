/*
 * Holds registration details: phone number, nickname, password, WeiXin and QQ numbers and user id,
 * each kept as a String with a getter and setter. It does not implement Serializable, so it cannot
 * be passed through Java serialization.
 */
package com.dortalin.android.bean;

public class RigsterInfo {
    private String phoneNum;
    private String userNickName;
    private String pass;
    private String weiXinNum;
    private String qqNum;
    /**
     * Kept as text like the other fields, so any numeric id arrives in string form.
     */
    private String userId;
    
    public String getPhoneNum() {
        return phoneNum;
    }
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    public String getUserNickName() {
        return userNickName;
    }
    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
    public String getPass() {
        return pass;
    }
    public void setPass(String pass) {
        this.pass = pass;
    }
    public String getWeiXinNum() {
        return weiXinNum;
    }
    public void setWeiXinNum(String weiXinNum) {
        this.weiXinNum = weiXinNum;
    }
    public String getQqNum() {
        return qqNum;
    }
    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
