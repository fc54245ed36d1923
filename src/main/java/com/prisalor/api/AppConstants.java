/*
 * Holds the app's shared constant values: absolute endpoint addresses on a single web host, string
 * keys, and a few small integer codes. Nothing here runs. ViewControllerUtils reads
 * VIEW_CONTROLLER and several of the id keys to decide which screen an intent opens and to tag the
 * intent it builds.
 */
package com.prisalor.api;

/**
 * Every field is a static final primitive or String with a literal initializer, so it is a
 * compile-time constant that Java inlines into each class that reads it; after changing a value,
 * recompile those classes too, or they keep the old value.
 */
public final class AppConstants {
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * These permission and path strings are plain literals in lower case. The convention used by
	 * most key constants further down, where the value is the constant's own name in upper case,
	 * does not apply to them.
	 */
	public static final String OFFLINE_PERMISSION = "offline_access";
	public static final String PUBLISH_PERMISSION = "publish_stream";
	public static final String READ_PERMISSION = "read_stream";
	public static final String GRAPH_PATH_ME = "/me";
	public static final String FAN_WALL_POST = "http://www.appbuilder.example/iphone/fan_wall_post.php";

	/**
	 * Unlike most keys below, these values are lower case. String comparison with equals, and
	 * Bundle key lookup, are case-sensitive, so "id" and "ID" would not match.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String FAN_WALL = "http://www.appbuilder.example/iphone/fan_wall.php";
	/**
	 * Codes 4 and 5 sit alongside 1, 2 and 3 declared further down, giving five distinct values;
	 * any new code needs an unused number so that comparisons against these constants stay
	 * unambiguous.
	 */
	public static final int FAN_COMMENT_ADD_SUCCESSFULLY = 4;
	public static final int FAN_COMMENT_ADD_FAILURE = 5;
	
	/**
	 * Note how each address ends. This one ends with "/" so a file name can be appended directly.
	 * EMAIL_PHOTO, GALLERY_THUMBNAILS and GALLERY end with "?" so a query string can be appended
	 * as is. Most other addresses end in ".php", so adding parameters to them needs a leading "?".
	 */
	public static final String GALLERY_PREVIEW = "http://www.appbuilder.example/gallery_images/";
	public static final String EMAIL_PHOTO = "http://www.appbuilder.example/iphone/email_photo.php?";
	public static final String GALLERY_THUMBNAILS = "http://www.appbuilder.example/gallery_thumbnails.php?";
	public static final String GALLERY = "http://www.appbuilder.example/iphone/gallery.php?";

	
	public static final String MAILING_LIST_SAVE = "http://www.appbuilder.example/iphone/mailing_list_save.php";
	public static final String MAILING_LIST = "http://www.appbuilder.example/iphone/mailing_list.php";
	
	public static final String STAT_FIEDS = "http://www.appbuilder.example/iphone/stat_fields.php";
	
	public static final String WEB_TIERS = "http://www.appbuilder.example/iphone/web_tiers.php";
	public static final String QR_COUPONS = "http://www.appbuilder.example/iphone/qrcoupons.php";
	
	public static final String TAG = "TAG";	
	public static final String URL = "URL";
	/**
	 * ViewControllerUtils stores the controller name under this key in each intent it returns.
	 */
	public static final String VIEW_CONTROLLER = "VIEW_CONTROLLER";	
	
	public static final String COUPONID = "COUPONID";	
	public static final String EVENTS = "http://www.appbuilder.example/iphone/events.php";
	public static final String COUPONS = "http://www.appbuilder.example/iphone/coupons.php";
	public static final String AROUND_US = "http://www.appbuilder.example/iphone/around_us.php";
	public static final String EVENTID = "EVENTID";
	public static final String MESSAGES = "http://www.appbuilder.example/iphone/messages.php";
	public static final String HOME = "http://www.appbuilder.example/iphone/home.php";	
	public static final String TAB_LABEL = "TAB_LABEL";
	public static final String APPCODE = "APPCODE";
	public static final String LOCATION = "http://www.appbuilder.example/iphone/location.php";
	public static final String LOCATION_ID = "LOCATION_ID";
	public static final String INFO_SECTIONS = "http://www.appbuilder.example/iphone/info_sections.php";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String INFO_ITEMS = "http://www.appbuilder.example/iphone/info_items.php";
	public static final String SECTIONID = "SECTIONID";
	public static final String INFOITEMACTIVITY = "INFOITEMACTIVITY";
	public static final String INFO_ITEM_DETAIL = "http://www.appbuilder.example/iphone/info_item_detail.php";
	public static final String ITEMID = "ITEMID";
	/**
	 * The value is "TAB_UNIQUE_ID", not the constant's own name. Code reading this extra must use
	 * the constant rather than the literal "TAB_ID". ViewControllerUtils checks for it last when
	 * choosing an info-items screen.
	 */
	public static final String TAB_ID = "TAB_UNIQUE_ID";
	public static final String TAB_SPECIAL_ID = "TAB_SPECIAL_ID";
	public static final String COUPONACTIVITY = "COUPONACTIVITY";
	public static final String COUPON_DETAIL = "http://www.appbuilder.example/iphone/coupon_detail.php";
	public static final String ICON = "ICON";
	public static final String LABEL = "LABEL";
	public static final String COUPON_CHECKIN = "COUPON_CHECKIN";
	public static final String MORE = "MORE";
	public static final String MENU_SECTIONS = "http://www.appbuilder.example/iphone/menu_sections.php";
	public static final String TABS = "http://www.appbuilder.example/iphone/tabs.php";
	public static final String MENU_ITEMS = "http://www.appbuilder.example/iphone/menu_items.php";
	public static final String SETTINGS = "http://www.appbuilder.example/iphone/settings.php";
	public static final String MENU_ITEM_DETAIL = "http://www.appbuilder.example/iphone/menu_item_detail.php";
	public static final String EVENT_DETAIL = "http://www.appbuilder.example/iphone/event_detail.php";
	public static final String EVENTACTIVITY = "EVENTACTIVITY";
	public static final String TIP = "http://www.appbuilder.example/iphone/tip.php";
	public static final String LOAN = "http://www.appbuilder.example/iphone/loan.php";		
	/**
	 * ViewControllerUtils checks MENUITEMID before this key. An intent that carries both opens the
	 * item screen, not the detail screen.
	 */
	public static final String MENUITEMDETAILID = "MENUITEMDETAILID";
	public static final String ODDROWCOLOR = "ODDROWCOLOR";
	public static final String EVENROWCOLOR = "EVENROWCOLOR";
	public static final String DEFAULT_APP_CODE = "prisalor"; 
	/**
	 * Together with codes 4 and 5 declared above, the five int codes take the values 1 to 5 with
	 * no two alike.
	 */
	public static final int COUPON_ITEM_SELECTED = 1;
	public static final int TWITTER_LOGIN_SELECTED = 2;
	public static final int TWITTER_LOGIN_FAILURE = 3;
	public static final String FAN_WALL_COMMENT_PARENT_ID = "FAN_WALL_COMMENT_PARENT_ID";
	public static final String PARENT_TAB_ID = "PARENT_TAB_ID";
	public static final String ADD_COMMENT_VIA_FACEBOOK = "ADD_COMMENT_VIA_FACEBOOK";

	public static final String MENUITEMID = "MENUITEMID";
	public static final String TABBUTTONS = "TABBUTTONS";
	public static final String LOCATION_LIST = "http://www.appbuilder.example/iphone/location_list.php";
	public static final String MENUACTIVITY = "MENUACTIVITY";
	public static final String RSSACTIVITY = "RSSACTIVITY";
	public static final String RSS = "http://www.appbuilder.example/iphone/rss.php";
	public static final String FOCUS = "FOCUS";

	/**
	 * This is the one key with an _EXTRA suffix and a lower-case value, so lookups must use
	 * exactly "was_redeemed".
	 */
	public static final String WAS_REDEEMED_EXTRA = "was_redeemed";
}
