/*
 * Collects the app's shared constants: server endpoint URLs, each formed by appending a path to
 * one host prefix, plus integer status and result codes, user identity values, and message codes
 * with paired string keys. Everything is static and, except MODE, final, so the URLs are fixed
 * when the class loads.
 */
package com.dortalin.android.activity;

/**
 *  保持所有常量值 
 */

public class Constants {
    
    /**
     * Not final, so any code can change it at runtime; it is the only mutable value here.
     */
    public static int MODE = 1;
     
	/**
	 * Ends with a slash, so every endpoint path below is appended without one, and changing the
	 * host moves all endpoints together.
	 */
	public static final String APP_HOST="https://m.rideshare.example/app/";
	
    public static final int identity_chengke = 1;// 乘客
    public static final int identity_chezhu = 2;// 车主
    
    /**
     * Together with SYSLOS and SERLOS these take the distinct values 500 to 505, and the success
     * codes take 200 to 202, so each can be told apart by a single comparison.
     */
    public static final int  LOS=502;
    public static final int  VERSIONLOS=503;
    public static final int  VERSIONSUC_NO=504;
    public static final int  VERSIONSUC_YES=505;

    
    public static final String checkUpdate=APP_HOST+"system/checkUpdate.do";//版本更新
    public static final String findNearFriends=APP_HOST+"user/findNearFriends.do";
    public static final String myOrder=APP_HOST+"order/myOrder.do";
    public static final String createOrder=APP_HOST+"order/createOrder.do";
    public static final String updateMyOrder=APP_HOST+"order/updateMyOrder.do";
    public static final String searchRoute=APP_HOST+"route/searchRoute.do";
    public static final String myRoute=APP_HOST+"route/myRoute.do";
    public static final String myRouteDetail=APP_HOST+"route/myRouteDetail.do";
    public static final String latestRoute=APP_HOST+"route/latestRoute.do";
    public static final String publishRoute=APP_HOST+"route/publishRoute.do";
    public static final String updateRoute=APP_HOST+"route/updateRoute.do";
    public static final String deleteRoute=APP_HOST+"route/deleteRoute.do";
    public static final String newPolicy=APP_HOST+"policy/createPolicy.do";
    
    
    public static final String CHECKCODE = APP_HOST + "user/checkvalidationcode.do";
    public static final String SENDCODE = APP_HOST + "user/sendvalidationcode.do";
    public static final String REGISTER = APP_HOST + "user/register.do";
    public static final String LOGIN = APP_HOST + "user/login.do";
    public static final String reSetPass = APP_HOST + "user/reSetPass.do";
    public static final String saveMyInfo = APP_HOST + "user/saveMyInfo.do";

    public static final int SUC = 200;
	public static final int SERLOS = 501;
	public static final int SYSLOS = 500;
    
    public static final int REGSUC = 201;
    public static final int OTHERSUC = 202;
    
    // 微信接口
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    public static final int NOCONNECT = 400;
	/**
	 * These return codes use the small values 0 to 2 and are separate from the status values
	 * above.
	 */
	public static final int RETURN_SUCCODE = 0; 
	public static final int RETURN_SYSLOSCODE = 1;
	public static final int RETURN_SERLOSCODE = 2;
	
	
	// 个人信息
	public static final int	 	QRY_MYROUTE_WHAT=131;
	/**
	 * Each string key pairs with the integer code declared just before it, 131 and 132.
	 */
	public static final String 	QRY_MYROUTE="qry_myroute";
	public static final int	 	QRY_MYINFO_WHAT=132;
	public static final String 	QRY_MYINFO="qry_myinfo";
	
    
}
