/*
 * Publisher of a line as nested in route data; userType is an int here, 1 for passenger and 2 for
 * car owner per the class note.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

/**
 * 线路发布者; userType 1 乘客, 2 车主
 */
public class UserVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userID;
	private String userNickName;
	private String phoneNum;
	private String portraitSrc;
	private int userType;

	public String getUserID() { return userID; }
	public String getUserNickName() { return userNickName; }
	public String getPhoneNum() { return phoneNum; }
	public String getPortraitSrc() { return portraitSrc; }
	public int getUserType() { return userType; }
}
