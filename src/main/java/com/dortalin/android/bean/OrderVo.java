/*
 * Read-only order record filled by Gson from JSON field names; every field is a String, so codes
 * such as showType and payType are compared as text, not numbers.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

/**
 * 订单; showType "0" 无按钮, "1" 取消, "2" 确定, "3" 完成, "4" 取消+确定
 */
public class OrderVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String orderNo;
	private String userType;
	private String userNickName;
	/**
	 * Gson matches JSON keys to field names, so renaming this field would stop it being filled;
	 * the getter keeps the lowercase m in its name.
	 */
	private String mPhone;
	private String startCity;
	private String startAdress;
	private String endCity;
	private String endAdress;
	private String date;
	private String time;
	private String statusName;
	private String mark;
	private String fee;
	/**
	 * Per the class note "4" stands for both the cancel and confirm buttons together, so code that
	 * switches on this value needs a combined case, not a single button.
	 */
	private String showType;
	private String payType;

	public String getOrderId() { return orderId; }
	public String getOrderNo() { return orderNo; }
	public String getUserType() { return userType; }
	public String getUserNickName() { return userNickName; }
	public String getmPhone() { return mPhone; }
	public String getStartCity() { return startCity; }
	public String getStartAdress() { return startAdress; }
	public String getEndCity() { return endCity; }
	public String getEndAdress() { return endAdress; }
	public String getDate() { return date; }
	public String getTime() { return time; }
	public String getStatusName() { return statusName; }
	public String getMark() { return mark; }
	public String getFee() { return fee; }
	public String getShowType() { return showType; }
	public String getPayType() { return payType; }
}
