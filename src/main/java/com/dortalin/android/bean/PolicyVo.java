/*
 * Read-only insurance policy record filled by Gson; status and sex are kept as strings, and per
 * the class note only status "1" marks an active policy.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

/**
 * 保单; status "1" 生效
 */
public class PolicyVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String policyNo;
	private String insuredName;
	private String sex;
	private String birthday;
	private String city;
	/**
	 * Kept as plain text; nothing here parses or checks it.
	 */
	private String validDate;
	private String status;

	public String getPolicyNo() { return policyNo; }
	public String getInsuredName() { return insuredName; }
	public String getSex() { return sex; }
	public String getBirthday() { return birthday; }
	public String getCity() { return city; }
	public String getValidDate() { return validDate; }
	public String getStatus() { return status; }
}
