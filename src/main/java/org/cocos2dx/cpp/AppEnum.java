/*
 * Holds the integer codes that select a request when sent as the what value of an
 * android.os.Message to a Handler subclass, as AppFacebook.handleMessage does with the Facebook
 * codes, plus one string constant. The codes are grouped by area in numeric blocks, for example
 * 451 to 462 for Facebook and 501 onward for Firebase sign-in and database work.
 */
package org.cocos2dx.cpp;

/**
 * Only static final constants, so each can serve as a case label in a switch; two codes with the
 * same value cannot both appear in one switch, so a new code needs a value not yet used.
 */
public class AppEnum {
	public static final String TAG = "s1945ww";
	
	public static final int HANDLER_JNI_START = 11;
	public static final int HANDLER_JNI_ACT_MOBIRIX = 101;
	public static final int HANDLER_JNI_ACT_MARKET_APP = 102;
	public static final int HANDLER_OPEN_URL = 301;
	public static final int HANDLER_OPEN_ADS = 302;
	public static final int HANDLER_OPEN_SHARE = 303;
	public static final int HANDLER_OPEN_REVIEW = 304;
	public static final int HANDLER_OPEN_MARKET = 305;
	public static final int HANDLER_TOUCH_BANNER = 399;

	/**
	 * AppFacebook.handleMessage has cases for SIGNIN, SIGNOUT, SIGNOUT_CORE, SHARING, INVITE,
	 * FETCHME, FETCHUSER, FRIENDSINFO and SCORETAG; RESPONSE, REQUESTGET and REQUESTDELETE have no
	 * case there and are silently ignored if sent to it.
	 */
	public static final int HANDLER_FACEBOOK_SIGNIN = 451;
	public static final int HANDLER_FACEBOOK_SIGNOUT = 452;
	public static final int HANDLER_FACEBOOK_SIGNOUT_CORE = 453;
	/**
	 * A SHARING sender must put a List<String> of at least two elements in msg.obj, and a
	 * FETCHUSER sender a List whose first element is a Long, since AppFacebook casts them that
	 * way.
	 */
	public static final int HANDLER_FACEBOOK_SHARING = 454;
	public static final int HANDLER_FACEBOOK_INVITE = 455;
	public static final int HANDLER_FACEBOOK_RESPONSE = 456;
	public static final int HANDLER_FACEBOOK_FETCHME = 457;
	public static final int HANDLER_FACEBOOK_FETCHUSER = 458;
	public static final int HANDLER_FACEBOOK_FRIENDSINFO = 459;
	/**
	 * SCORETAG carries the stage number in msg.arg1, which AppFacebook uses to compute the posted
	 * score.
	 */
	public static final int HANDLER_FACEBOOK_SCORETAG = 460;
	public static final int HANDLER_FACEBOOK_REQUESTGET = 461;
	public static final int HANDLER_FACEBOOK_REQUESTDELETE = 462;

	public static final int HANDLER_FIREBASE_SIGNIN_ANONYMOUS = 501;
	public static final int HANDLER_FIREBASE_SIGNIN_FACEBOOK = 502;
	public static final int HANDLER_FIREBASE_SIGNOUT = 503;
	public static final int HANDLER_FIREDB_SET_VALUE = 511;
	public static final int HANDLER_FIREDB_UPDATE_VALUE = 512;
	public static final int HANDLER_FIREDB_REMOVE_VALUE = 513;
	public static final int HANDLER_FIREDB_RUN_COUNT = 514;
	public static final int HANDLER_FIREDB_READ_VALUE = 515;
	public static final int HANDLER_FIREDB_READ_SCORE = 516;
	public static final int HANDLER_FIREDB_READ_ENDLESS_TOP = 517;
	public static final int HANDLER_FIREDB_READ_ENDLESS_MY = 518;
	public static final int HANDLER_FIREDB_READ_ENDLESS_PART = 519;
	public static final int HANDLER_FIREDB_READ_MAIL = 521;

	public static final int HANDLER_FIREDB_READ_TIME = 550;

	public static final int HANDLER_FIREDB_ANALYTICS_EVENT = 561;
	public static final int HANDLER_FIREDB_ANALYTICS_USERPROPERTY = 562;

	public static final int HANDLER_FIREBASE_EDITOR_SIGNIN = 591;
	public static final int HANDLER_FIREBASE_EDITOR_SET_STRING = 592;
	public static final int HANDLER_FIREBASE_EDITOR_READ_STRING = 593;

	public static final int HANDLER_VIDEO_PLAY = 601;
	public static final int HANDLER_VIDEO_LOAD = 602;
	public static final int HANDLER_NATIVE_AD_LOAD = 603;
	
	public static final int HANDLER_JNI_TOAST = 801;
	public static final int HANDLER_JNI_TOAST_CENTER = 802;
	
	public static final int HANDLER_JNI_GET_ISO3166 = 901;
	public static final int HANDLER_JNI_AGREE_INFO = 902;
	public static final int HANDLER_JNI_GET_UTC = 911;
	public static final int HANDLER_KEEP_SCREEN_ON = 921;
	public static final int HANDLER_STOP_SCREEN_ON = 922;
	
	public static final int HANDLER_JNI_PURCHASE = 991;
	public static final int HANDLER_JNI_PURCHASE_INIT = 992;
	public static final int HANDLER_JNI_PURCHASE_HOLD = 993;
	public static final int HANDLER_JNI_PURCHASE_BEGIN = 994;

	public static final int HANDLER_INIT_AD = 1001;
	public static final int HANDLER_SHOW_AD = 1002;
	public static final int HANDLER_HIDE_AD = 1003;
	public static final int HANDLER_LOAD_INTERSTITIAL = 1004;
	public static final int HANDLER_SHOW_INTERSTITIAL = 1005;
	public static final int HANDLER_LOAD_INHOUSE = 1006;
	public static final int HANDLER_SHOW_INHOUSE = 1007;
	
	public static final int HANDLER_MULTI_SENDDATA = 1011;
	public static final int HANDLER_CLOSE_ROOM = 1012;
	public static final int HANDLER_CLEAR_INVITE = 1013;

	public static final int HANDLER_INIT_SERVICE = 1014;
	
	public static final int HANDLER_SIGNIN = 1021;
	public static final int HANDLER_SIGNOUT = 1022;

	public static final int HANDLER_VIDEO_PLAY_VUNGLE = 2001;
	
	
}
