/*
 * Turns a controller name into an intent for the Android activity that shows that screen.
 * wrapIntentByController copies the extras of the incoming intent into a fresh one and matches the
 * name, ignoring case, against the constants declared here. For the menu, events, RSS, coupons and
 * info-items names it then picks between a list screen and a detail screen based on which id extra
 * is present. It finishes by storing the name under AppConstants.VIEW_CONTROLLER; an unrecognised
 * name returns null instead.
 */
package com.prisalor.api;

import android.content.Context;
import android.content.Intent;

import com.prisalor.layout.views.AroundUsView;
import com.prisalor.layout.views.ContactListActivity;
import com.prisalor.layout.views.CouponActivity;
import com.prisalor.layout.views.CouponDetailActivity;
import com.prisalor.layout.views.EmailPhotoView;
import com.prisalor.layout.views.EventActivity;
import com.prisalor.layout.views.EventDetailActivity;
import com.prisalor.layout.views.FanWallView;
import com.prisalor.layout.views.FlexibleCounterView;
import com.prisalor.layout.views.GalleryView;
import com.prisalor.layout.views.GroupExActivity;
import com.prisalor.layout.views.GroupExItemActivity;
import com.prisalor.layout.views.GroupExItemDetailActivity;
import com.prisalor.layout.views.HomeView;
import com.prisalor.layout.views.InfoDetailActivity;
import com.prisalor.layout.views.InfoItemActivity;
import com.prisalor.layout.views.InfoSectionView;
import com.prisalor.layout.views.LoadAppView;
import com.prisalor.layout.views.MailingListView;
import com.prisalor.layout.views.MessageView;
import com.prisalor.layout.views.MoreView;
import com.prisalor.layout.views.MortgageCalculatorActivity;
import com.prisalor.layout.views.QrCouponsView;
import com.prisalor.layout.views.RssActivity;
import com.prisalor.layout.views.RssDetailActivity;
import com.prisalor.layout.views.TipCalculatorActivity;
import com.prisalor.layout.views.WebTiersView;
import com.prisalor.utils.ViewUtils;

/**
 * Holds no state. Its single method is static and depends only on its arguments.
 */
public class ViewControllerUtils {

	/**
	 * All matching uses equalsIgnoreCase, so the mixed casing of these values has no effect:
	 * "HOMEVIEWCONTROLLER" and "aroundusviewcontroller" select HomeView and AroundUsView just as
	 * the exact values do. The values are all distinct ignoring case, so at most one branch can
	 * match.
	 */
	public static final String MESSAGE_VIEW_CONTROLLER = "messagesviewcontroller";	
	public static final String HOME_VIEW_CONTROLLER = "homeviewcontroller";	
	public static final String LOCATION_VIEW_CONTROLLER = "locationviewcontroller";	
	public static final String TIP_CALCULATOR_VIEW_CONTROLLER = "tipcalculatorviewcontroller";	
	public static final String RSS_FEED_VIEW_CONTROLLER = "rssfeedviewcontroller";	
	public static final String MENU_VIEW_CONTROLLER = "menuviewcontroller";	
	public static final String EVENTS_VIEW_CONTROLLER = "eventsviewcontroller";	
	public static final String AROUND_US_VIEW_CONTROLLER = "AroundUsViewController";	
	public static final String COUPONS_VIEW_CONTROLLER = "couponsviewcontroller";	
	public static final String QR_COUPON_VIEW_CONTROLLER = "QRCouponViewController";
	public static final String REPAYMENT_VIEW_CONTROLLER = "repaymentviewcontroller";
	public static final String WEB_VIEW_CONTROLLER = "webviewcontroller";
	public static final String CONTENT_CHANGER_VIEW_CONTROLLER = "contentchangerviewcontroller";	
	public static final String MORE_VIEW_CONTROLLER = "moreviewcontroller";
	public static final String INFO_DETAIL_VIEW_CONTROLLER = "infodetailviewcontroller";	
	public static final String INFO_SECTIONS_VIEW_CONTROOLLER = "infosectionviewcontroller";	
	public static final String INFO_ITEMS_VIEW_CONTROLLER = "infoitemsviewcontroller";	
	public static final String MAILING_LIST_VIEW_CONTROLLER = "MailingListViewController";	
	public static final String GALLERY_VIEW_CONTROLLER = "GalleryViewController";	
	public static final String EMAIL_PHOTO_VIEW_CONTROLLER = "EmailPhotoViewController";	
	public static final String FAN_WALL_VIEW_CONTROLLER = "FanWallViewController";	
	public static final String STAT_RECORDER_VIEW_CONTROLLER = "StatRecorderViewController";	

	/**
	 * This method wraps target view to the controller class.
	 * 
	 * @param appContext
	 *            source activity context
	 * @param comingIntent
	 *            intent with  params
	 * @param viewController
	 * 				the special value provides what Activity should be created 
	 * @return the intent to launch, or null if the controller is unknown
	 */
	public static Intent wrapIntentByController(Context appContext, Intent comingIntent, String viewController) {
		// The incoming intent is required because its extras are both copied and inspected below.
		// A null viewController, by contrast, is not rejected here: equalsIgnoreCase(null) is
		// false for every constant, so the method falls through to return null.
		if (comingIntent == null) {
			throw new IllegalArgumentException("Comming intent should not be null!!!");
		}
		
		// A fresh intent carries over only the extras. The incoming intent's action, data, flags
		// and target component are not copied.
		Intent intentToLaunch = new Intent();
		intentToLaunch.putExtras(comingIntent);
		if (HOME_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext, HomeView.class);
		} else if (CONTENT_CHANGER_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext, LoadAppView.class);
		} else if (WEB_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext, WebTiersView.class);
		} else if (MESSAGE_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext, MessageView.class);
		} else if (MENU_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// The more specific keys are tested first. An intent holding both MENUITEMID and
			// MENUITEMDETAILID opens GroupExItemActivity, and one holding neither opens the
			// GroupExActivity list.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.MENUITEMID)) {
				intentToLaunch.setClass(appContext, GroupExItemActivity.class);
			} else if (ViewUtils.hasExtraValue(comingIntent, AppConstants.MENUITEMDETAILID)){
				intentToLaunch.setClass(appContext, GroupExItemDetailActivity.class);
			} else {
				intentToLaunch.setClass(appContext, GroupExActivity.class);
			}
		} else if (EVENTS_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// The presence of EVENTID alone decides between detail and list; the extra's value is
			// not examined here.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.EVENTID)) {
				intentToLaunch.setClass(appContext, EventDetailActivity.class);
			} else {
				intentToLaunch.setClass(appContext, EventActivity.class);
			}
		} else if (LOCATION_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// The location controller name opens ContactListActivity.
			intentToLaunch.setClass(appContext, ContactListActivity.class);
		} else if (RSS_FEED_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// For RSS, a DESCRIPTION extra rather than an id selects the detail screen.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.DESCRIPTION)) {
				intentToLaunch.setClass(appContext,RssDetailActivity.class);
			} else {
				intentToLaunch.setClass(appContext, RssActivity.class);
			}
		} else if (TIP_CALCULATOR_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	TipCalculatorActivity.class);
		} else if (COUPONS_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// The same pattern as events: a COUPONID extra opens the detail screen, otherwise the
			// list screen opens.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.COUPONID)) {
				intentToLaunch.setClass(appContext,CouponDetailActivity.class);
			} else {
				intentToLaunch.setClass(appContext, CouponActivity.class);
			}
		} else if (AROUND_US_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext, AroundUsView.class);
		} else if (QR_COUPON_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext, QrCouponsView.class);
		} else if (REPAYMENT_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	MortgageCalculatorActivity.class);
		} else if (MORE_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	MoreView.class);
		}  else if (INFO_DETAIL_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// This name always opens the detail screen, whatever extras are present, while the
			// info-items name below reaches the same screen only when ITEMID is present.
			intentToLaunch.setClass(appContext,	InfoDetailActivity.class);
		}  else if (INFO_SECTIONS_VIEW_CONTROOLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	InfoSectionView.class);
		}  else if (INFO_ITEMS_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// Keys are checked from the deepest level to the shallowest. An intent holding both
			// ITEMID and SECTIONID opens InfoDetailActivity, and SECTIONID outranks TAB_ID.
			if (ViewUtils.hasExtraValue(comingIntent, AppConstants.ITEMID)) {
				intentToLaunch.setClass(appContext,	InfoDetailActivity.class);
			} else if (ViewUtils.hasExtraValue(comingIntent, AppConstants.SECTIONID)) {
				intentToLaunch.setClass(appContext,	InfoItemActivity.class);
			} else if (ViewUtils.hasExtraValue(comingIntent, AppConstants.TAB_ID)){
				intentToLaunch.setClass(appContext,	InfoSectionView.class);
			} 
		} else if (MAILING_LIST_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	MailingListView.class);
		} else if (GALLERY_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	GalleryView.class);
		} else if (EMAIL_PHOTO_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	EmailPhotoView.class);
		} else if (FAN_WALL_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			intentToLaunch.setClass(appContext,	FanWallView.class);
		} else if (STAT_RECORDER_VIEW_CONTROLLER.equalsIgnoreCase(viewController)) {
			// The stat recorder name opens FlexibleCounterView.
			intentToLaunch.setClass(appContext,	FlexibleCounterView.class);
		} else {
			// Returning here skips the VIEW_CONTROLLER tag below, so callers need to handle a null
			// result for unknown names.
			return null;
		}

		// Because this call comes after putExtras, it overwrites any VIEW_CONTROLLER extra copied
		// from the incoming intent. It stores the caller's spelling, so "HomeViewController" is
		// kept as given, not as the lower-case constant.
		intentToLaunch.putExtra(AppConstants.VIEW_CONTROLLER, viewController);
		return intentToLaunch;
	}
}
