/*
 * The logged-in user's profile as returned by login and profile saving; read-only except the
 * insurance status, which can be changed locally after parsing.
 */
package com.dortalin.android.bean;

/**
 * 登录用户 (data of login.do / saveMyInfo.do)
 */
public class UserInfo {
	private String userID;
	private String userNickName;
	private String phoneNum;
	private String weiXinNum;
	private String qqNum;
	/**
	 * Gson matches this field by name, so its spelling has to match the server's key.
	 */
	private String insurdStatus;
	private String portraitSrc;

	public String getUserID() { return userID; }
	public String getUserNickName() { return userNickName; }
	public String getPhoneNum() { return phoneNum; }
	public String getWeiXinNum() { return weiXinNum; }
	public String getQqNum() { return qqNum; }
	public String getInsurdStatus() { return insurdStatus; }
	public void setInsurdStatus(String insurdStatus) { this.insurdStatus = insurdStatus; }
	public String getPortraitSrc() { return portraitSrc; }
}
