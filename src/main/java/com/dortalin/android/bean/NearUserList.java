/*
 * One page of nearby users, the data part of a nearby-user result.
 */
package com.dortalin.android.bean;

import java.util.List;

/**
 * 附近的人一页
 */
public class NearUserList {
	private List<NearUserInfo> nearUsers;

	public List<NearUserInfo> getNearUsers() { return nearUsers; }
}
