/*
 * Carries the parameters for creating an order on a line as plain settable fields; nothing here
 * checks or defaults them, so unset strings stay null.
 */
package com.dortalin.android.bean;

/**
 * 创建订单参数
 */
public class CreateOrderInfo {
	private String lineId;
	/**
	 * Unlike the other fields this is an int, so an unset pay type reads as 0 rather than null.
	 */
	private int payType;
	private String fee;
	private String date;
	private String mark;
	private String userId;

	public String getLineId() { return lineId; }
	public void setLineId(String lineId) { this.lineId = lineId; }
	public int getPayType() { return payType; }
	public void setPayType(int payType) { this.payType = payType; }
	public String getFee() { return fee; }
	public void setFee(String fee) { this.fee = fee; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getMark() { return mark; }
	public void setMark(String mark) { this.mark = mark; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
}
