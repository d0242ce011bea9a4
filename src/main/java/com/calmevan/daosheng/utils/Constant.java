/*
 * Holds app-wide constants: activity result codes, the web API endpoints and request codes grouped
 * in MyHttpClient, and string keys for message attributes and list entries.
 */
package com.calmevan.daosheng.utils;

public class Constant {

	/**
	 * Result codes: 100 means success and 101 means failure, while REGISTER_CODE and
	 * LOGCHANGE_CODE both hold 102.
	 */
	public static final int SUCCESS_CODE = 100;
	public static final int FAIL_CODE = 101;
	public static final int REGISTER_CODE = 102;
	public static final int LOGCHANGE_CODE = 102;
	
	/**
	 * Every endpoint is SERVER_HOST plus a handler name. Because each field is a compile-time
	 * constant, the fields are legal in this non-static inner class and are inlined into callers,
	 * so changing SERVER_HOST means recompiling every class that uses them.
	 */
	public class MyHttpClient{
		public static final	String SERVER_HOST="http://app.service.example/webapi/";  
		public static final	String EVENTLIST=SERVER_HOST+"activitylist.ashx";
		public static final	String EVENTCONTENT=SERVER_HOST+"activitydetial.ashx";
		public static final	String HOSPTALLIST=SERVER_HOST+"gethospital.ashx";
		public static final	String GETPERSONDATA=SERVER_HOST+"getmember.ashx";
		public static final	String BINDHOSPOITAL=SERVER_HOST+"bindhospital.ashx";
		public static final	String PERSONDATAUPD=SERVER_HOST+"memberupd.ashx";
		public static final	String CHANGEPASSWORD=SERVER_HOST+"updpassword.ashx";
		public static final	String HOMEPAGERLIST=SERVER_HOST+"getloglist.ashx";
		public static final	String HOMEPAGERPICLIST=SERVER_HOST+"homepiclist.ashx";
		public static final	String SPORTRECORDLIST=SERVER_HOST+"sportlist.ashx";
		public static final	String EATINGRECORDLIST=SERVER_HOST+"dietlist.ashx";
		public static final	String EATINGRECORDDEL=SERVER_HOST+"dietdel.ashx";
		public static final	String SPORTADD=SERVER_HOST+"sportadd.ashx";
		public static final	String EATINGADD=SERVER_HOST+"dietadd.ashx";
		public static final	String EATINGRECORDCONTENT=SERVER_HOST+"getmodedit.ashx";
		public static final	String MALL=SERVER_HOST+"shoplink.ashx";
		public static final	String MOREAPP=SERVER_HOST+"moreapplist.ashx";
		public static final	String REGISTER=SERVER_HOST+"register.ashx";
		public static final	String LOGIN=SERVER_HOST+"login.ashx";
		public static final	String AUTH_CODE="YOUR_AUTH_CODE";
		public static final	String BESPEAKADD=SERVER_HOST+"bespeakadd.ashx";
		public static final	String BESPEAKLIST=SERVER_HOST+"bespeaklistbyusename.ashx";
		public static final	String REPORTLIST=SERVER_HOST+"reportlist.ashx";
		public static final	String OTHERLOGIN=SERVER_HOST+"otherlogin.ashx";
		public static final	String BINDOPENID=SERVER_HOST+"otherloginbind.ashx";
		
		/**
		 * Request codes run from 111 to 116; PERSONDATE_CODE and EATINGDEL_CODE both hold 115.
		 */
		public static final int SPORTADD_CODE=111;
		public static final int SPORTLIST_CODE=112;
		public static final int EATINGADD_CODE=113;
		public static final int EATINGLIST_CODE=114;
		public static final int PERSONDATE_CODE=115;
		
		public static final int EATINGDEL_CODE=115;
		public static final int EATINGCONTENT_CODE=116;
				
	}
	/**
	 * Attribute keys that mark a message as a voice call or a video call.
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL="is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL="is_video_call";

	/**
	 * Key that signals the account was removed.
	 */
	public static final String ACCOUNT_REMOVED="account_removed";

	/**
	 * Fixed usernames for the new-friends entry and the groups entry in a contact list.
	 */
	public static final String NEW_FRIENDS_USERNAME ="item_new_friends";
	public static final String GROUP_USERNAME ="item_groups";
}
