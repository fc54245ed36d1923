/*
 * A process-wide store, reached through instance(), that screens fill with what they downloaded
 * and read back instead of loading it again. Single values and lists are plain fields. Per-item
 * data sits in maps keyed by menu, location or coupon id, where a second put for the same id
 * replaces the first. Drawables are held only weakly, so the garbage collector may drop one as
 * soon as no view uses it, and a reader must be ready to load it again. clearCache swaps in a
 * fresh instance, so callers should fetch instance() anew rather than keep the old object.
 */
package com.prisalor.api;

import android.graphics.drawable.Drawable;

import com.prisalor.model.App;
import com.prisalor.model.AppSettings;
import com.prisalor.model.CouponItem;
import com.prisalor.model.EmailPhotoItem;
import com.prisalor.model.EventItem;
import com.prisalor.model.InfoItem;
import com.prisalor.model.LocationItem;
import com.prisalor.model.MenuSection;
import com.prisalor.model.MenuSectionItem;
import com.prisalor.model.MessageItem;
import com.prisalor.model.RssItem;
import com.prisalor.model.Tab;
import com.prisalor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds what the screens loaded, for the life of the process. Lists are null until loaded.
 * Backgrounds and button images are kept by weak references; their getters give an empty
 * reference, never null, before anything is stored.
 */
public class CachingManager {
	/**
	 * Made lazily by instance() and replaced wholesale by clearCache.
	 */
	private static CachingManager instance;

	private String appCode;
	private List<Tab> tabList;
	private AppSettings appSettings;
	private App appInfo;

	private List<MessageItem> messagesList;
	private List<EventItem> eventsList;
	private List<MenuSection> menuSections;
	/**
	 * Keyed by menu id; a menu whose items were never stored gives null.
	 */
	private Map<String, List<MenuSectionItem>> menuSectionItems = new HashMap<String, List<MenuSectionItem>>();
	private List<RssItem> rssList;
	private List<LocationItem> locationList;
	/**
	 * Keyed by location id; holds single locations apart from locationList.
	 */
	private Map<String, LocationItem> locationInfo = new HashMap<String, LocationItem>();
	/**
	 * Unlike the single background fields, these are returned raw, so an unknown id gives null
	 * rather than an empty reference.
	 */
	private Map<String, WeakReference<Drawable>> locationBackgrounds = new HashMap<String, WeakReference<Drawable>>();
	private List<CouponItem> couponsList;
	private List<CouponItem> qrCouponsList;
	/**
	 * Keyed by coupon id.
	 */
	private Map<String, InfoItem> couponsInfoItems = new HashMap<String, InfoItem>();
	/**
	 * setCouponsImage wraps each drawable itself, so callers pass the Drawable, not a reference;
	 * an unknown id still gives null.
	 */
	private Map<String, WeakReference<Drawable>> couponsImages = new HashMap<String, WeakReference<Drawable>>();
	private EmailPhotoItem emailPhotoInfo;

	/**
	 * Each of these stays null until its setter runs. The getters pass them through ref, so get()
	 * on the result is null both before any set and after the drawable was collected.
	 */
	private WeakReference<Drawable> homeBackgroundRef;
	private WeakReference<Drawable> mortgageBackgroundRef;
	private WeakReference<Drawable> mortgageButtonBgRef;
	private WeakReference<Drawable> mailingListBackgroundRef;
	private WeakReference<Drawable> mailingListButtonBgRef;
	private WeakReference<Drawable> emailPhotoBackgroundRef;
	private WeakReference<Drawable> emailPhotoButtonBgRef;
	private WeakReference<Drawable> statFieldsBackgroundRef;
	private WeakReference<Drawable> fanWallBackgroundRef;

	/**
	 * The sign-in fields; clearCache carries these three into the new instance.
	 */
	private String facebookUID;
	private String facebookUserName;
	private String twitterUserName;

	/**
	 * Synchronized so that two threads calling this first at the same time still share one
	 * instance.
	 */
	public static synchronized CachingManager instance() {
		if (instance == null) {
			instance = new CachingManager();
		}
		return instance;
	}

	/**
	 * Forgets everything the app loaded; the user's Facebook and Twitter sign-ins stay.
	 */
	public void clearCache() {
		// Copies only the sign-in fields; everything else starts at its default, with lists null
		// and maps empty. Anyone still holding the old object keeps seeing the old data.
		CachingManager fresh = new CachingManager();
		fresh.facebookUID = facebookUID;
		fresh.facebookUserName = facebookUserName;
		fresh.twitterUserName = twitterUserName;
		instance = fresh;
	}

	/**
	 * True once the app code or the tab list is gone, e.g. after the process was restarted.
	 */
	public boolean isDataDamaged() {
		// Either missing value is enough: an empty appCode with a loaded tabList still counts as
		// damaged.
		return StringUtils.isEmpty(appCode) || tabList == null;
	}

	public boolean hasFacebookData() {
		// Only the id decides; a stored user name without an id still gives false.
		return StringUtils.isNotEmpty(facebookUID);
	}

	public boolean hasTwitterData() {
		// Twitter has no id field here, so the user name alone decides.
		return StringUtils.isNotEmpty(twitterUserName);
	}

	private static WeakReference<Drawable> ref(WeakReference<Drawable> reference) {
		// Gives a fresh empty reference instead of null, so callers can call get() without a null
		// check.
		return reference != null ? reference : new WeakReference<Drawable>(null);
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public List<Tab> getTabList() {
		return tabList;
	}

	public void setTabList(List<Tab> tabList) {
		this.tabList = tabList;
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

	public void setAppSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	public App getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(App appInfo) {
		this.appInfo = appInfo;
	}

	public List<MessageItem> getMessagesList() {
		return messagesList;
	}

	public void setMessagesList(List<MessageItem> messagesList) {
		this.messagesList = messagesList;
	}

	public List<EventItem> getEventsList() {
		return eventsList;
	}

	public void setEventsList(List<EventItem> eventsList) {
		this.eventsList = eventsList;
	}

	public List<MenuSection> getMenuSections() {
		return menuSections;
	}

	public void setMenuSections(List<MenuSection> menuSections) {
		this.menuSections = menuSections;
	}

	public List<RssItem> getRssList() {
		return rssList;
	}

	public void setRssList(List<RssItem> rssList) {
		this.rssList = rssList;
	}

	public List<LocationItem> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<LocationItem> locationList) {
		this.locationList = locationList;
	}

	public List<CouponItem> getCouponsList() {
		return couponsList;
	}

	public void setCouponsList(List<CouponItem> couponsList) {
		this.couponsList = couponsList;
	}

	public List<CouponItem> getQrCouponsList() {
		return qrCouponsList;
	}

	public void setQrCouponsList(List<CouponItem> qrCouponsList) {
		this.qrCouponsList = qrCouponsList;
	}

	public EmailPhotoItem getEmailPhotoInfo() {
		return emailPhotoInfo;
	}

	public void setEmailPhotoInfo(EmailPhotoItem emailPhotoInfo) {
		this.emailPhotoInfo = emailPhotoInfo;
	}

	public String getFacebookUID() {
		return facebookUID;
	}

	public void setFacebookUID(String facebookUID) {
		this.facebookUID = facebookUID;
	}

	public String getFacebookUserName() {
		return facebookUserName;
	}

	public void setFacebookUserName(String facebookUserName) {
		this.facebookUserName = facebookUserName;
	}

	public String getTwitterUserName() {
		return twitterUserName;
	}

	public void setTwitterUserName(String twitterUserName) {
		this.twitterUserName = twitterUserName;
	}

	public WeakReference<Drawable> getHomeBackgroundRef() {
		return ref(homeBackgroundRef);
	}

	public void setHomeBackgroundRef(WeakReference<Drawable> homeBackgroundRef) {
		this.homeBackgroundRef = homeBackgroundRef;
	}

	public WeakReference<Drawable> getMortgageBackgroundRef() {
		return ref(mortgageBackgroundRef);
	}

	public void setMortgageBackgroundRef(WeakReference<Drawable> mortgageBackgroundRef) {
		this.mortgageBackgroundRef = mortgageBackgroundRef;
	}

	public WeakReference<Drawable> getMortgageButtonBgRef() {
		return ref(mortgageButtonBgRef);
	}

	public void setMortgageButtonBgRef(WeakReference<Drawable> mortgageButtonBgRef) {
		this.mortgageButtonBgRef = mortgageButtonBgRef;
	}

	public WeakReference<Drawable> getMailingListBackgroundRef() {
		return ref(mailingListBackgroundRef);
	}

	public void setMailingListBackgroundRef(WeakReference<Drawable> mailingListBackgroundRef) {
		this.mailingListBackgroundRef = mailingListBackgroundRef;
	}

	public WeakReference<Drawable> getMailingListButtonBgRef() {
		return ref(mailingListButtonBgRef);
	}

	public void setMailingListButtonBgRef(WeakReference<Drawable> mailingListButtonBgRef) {
		this.mailingListButtonBgRef = mailingListButtonBgRef;
	}

	public WeakReference<Drawable> getEmailPhotoBackgroundRef() {
		return ref(emailPhotoBackgroundRef);
	}

	public void setEmailPhotoBackgroundRef(WeakReference<Drawable> emailPhotoBackgroundRef) {
		this.emailPhotoBackgroundRef = emailPhotoBackgroundRef;
	}

	public WeakReference<Drawable> getEmailPhotoButtonBgRef() {
		return ref(emailPhotoButtonBgRef);
	}

	public void setEmailPhotoButtonBgRef(WeakReference<Drawable> emailPhotoButtonBgRef) {
		this.emailPhotoButtonBgRef = emailPhotoButtonBgRef;
	}

	public WeakReference<Drawable> getStatFieldsBackgroundRef() {
		return ref(statFieldsBackgroundRef);
	}

	public void setStatFieldsBackgroundRef(WeakReference<Drawable> statFieldsBackgroundRef) {
		this.statFieldsBackgroundRef = statFieldsBackgroundRef;
	}

	public WeakReference<Drawable> getFanWallBackgroundRef() {
		return ref(fanWallBackgroundRef);
	}

	public void setFanWallBackgroundRef(WeakReference<Drawable> fanWallBackgroundRef) {
		this.fanWallBackgroundRef = fanWallBackgroundRef;
	}

	public List<MenuSectionItem> getMenuSectionItems(String menuId) {
		// Returns null for a menu id that was never stored, and also for one stored with a null
		// list.
		return menuSectionItems.get(menuId);
	}

	public void setMenuSectionItems(String menuId, List<MenuSectionItem> items) {
		menuSectionItems.put(menuId, items);
	}

	public LocationItem getLocationInfo(String locationId) {
		return locationInfo.get(locationId);
	}

	public void setLocationInfo(String locationId, LocationItem location) {
		locationInfo.put(locationId, location);
	}

	public WeakReference<Drawable> getLocatioBackgroundRef(String locationId) {
		return locationBackgrounds.get(locationId);
	}

	public void setLocatioBackgroundRef(String locationId, WeakReference<Drawable> background) {
		// Takes a ready-made reference; storing null here makes the getter return null for that
		// id.
		locationBackgrounds.put(locationId, background);
	}

	public InfoItem getCouponsInfoItem(String couponId) {
		return couponsInfoItems.get(couponId);
	}

	public void setCouponsInfoitem(String couponId, InfoItem item) {
		couponsInfoItems.put(couponId, item);
	}

	public WeakReference<Drawable> getCouponsImage(String couponId) {
		return couponsImages.get(couponId);
	}

	public void setCouponsImage(String couponId, Drawable image) {
		// Held only weakly: if nothing else keeps the image, getCouponsImage may soon give a
		// reference whose get() is null.
		couponsImages.put(couponId, new WeakReference<Drawable>(image));
	}
}
