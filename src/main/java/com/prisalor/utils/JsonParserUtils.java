/*
 * Maps JSON onto the model classes by reflection. Each public parse method picks a model type and
 * a shape; parseList or parseObject guard against null and bad input; fill walks the type's public
 * setters and reads each value by a key derived from the setter name. Nested lists recurse through
 * parseArray back into fill, so one bad nested element fails the whole enclosing parse. Every
 * model needs a public no-argument constructor.
 */
package com.prisalor.utils;

import android.util.Log;

import com.prisalor.model.App;
import com.prisalor.model.AppSettings;
import com.prisalor.model.AroundUsItem;
import com.prisalor.model.CouponItem;
import com.prisalor.model.EmailPhotoItem;
import com.prisalor.model.EventItem;
import com.prisalor.model.FanWallItem;
import com.prisalor.model.GalleryItem;
import com.prisalor.model.InfoItem;
import com.prisalor.model.LocationItem;
import com.prisalor.model.MailingListEntity;
import com.prisalor.model.MenuSection;
import com.prisalor.model.MenuSectionItem;
import com.prisalor.model.MessageItem;
import com.prisalor.model.Mortgage;
import com.prisalor.model.RssItem;
import com.prisalor.model.StatFieldsItem;
import com.prisalor.model.Tab;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the server's JSON into the models. A model's property fooBar (setFooBar) is read from the
 * key foo_bar; a list property from an array under its key. Lists come as arrays of objects, a
 * single item as an object. Bad or missing input gives an empty list, and an empty object or null
 * as each method says.
 */
public class JsonParserUtils {
	private static final String TAG = "JsonParserUtils";

	public static List<Tab> parseTabs(String json) {
		return parseList(json, Tab.class);
	}

	public static AppSettings parseAppSettings(String json) {
		return parseObject(json, AppSettings.class, true);
	}

	/** Null when there is no app info. */
	public static App parseApp(String json) {
		return parseObject(json, App.class, false);
	}

	public static List<MessageItem> parseMessages(String json) {
		return parseList(json, MessageItem.class);
	}

	public static List<EventItem> parseEvents(String json) {
		return parseList(json, EventItem.class);
	}

	public static List<MenuSection> parseMenuList(String json) {
		return parseList(json, MenuSection.class);
	}

	public static List<MenuSectionItem> parseMenuItemsList(String json) {
		return parseList(json, MenuSectionItem.class);
	}

	public static List<InfoItem> parseInfoList(String json) {
		return parseList(json, InfoItem.class);
	}

	public static InfoItem parseInfo(String json) {
		return parseObject(json, InfoItem.class, true);
	}

	public static List<RssItem> parseRssList(String json) {
		return parseList(json, RssItem.class);
	}

	public static List<LocationItem> parseLocationList(String json) {
		return parseList(json, LocationItem.class);
	}

	public static List<LocationItem> parseLocation(String json) {
		return parseList(json, LocationItem.class);
	}

	public static AroundUsItem parseAroundUsData(String json) {
		return parseObject(json, AroundUsItem.class, true);
	}

	public static List<CouponItem> parseCoupons(String json) {
		return parseList(json, CouponItem.class);
	}

	public static Mortgage parseMortgage(String json) {
		return parseObject(json, Mortgage.class, true);
	}

	public static MailingListEntity parseMailingList(String json) {
		return parseObject(json, MailingListEntity.class, true);
	}

	/** Null when there is no data. */
	public static StatFieldsItem parseStatFields(String json) {
		return parseObject(json, StatFieldsItem.class, false);
	}

	/** Null when there is no data. */
	public static EmailPhotoItem parseEmailPhoto(String json) {
		return parseObject(json, EmailPhotoItem.class, false);
	}

	public static List<GalleryItem> parseImagesMetadata(String json) {
		return parseList(json, GalleryItem.class);
	}

	public static List<FanWallItem> parseFanWallData(String json) {
		return parseList(json, FanWallItem.class);
	}

	/**
	 * Leading whitespace is trimmed only to spot a lone object: "  {...}" gives a one-item list.
	 * Null skips both branches and yields an empty list.
	 */
	private static <T> List<T> parseList(String json, Class<T> type) {
		List<T> result = new ArrayList<T>();
		try {
			if (json != null && json.trim().startsWith("{")) {
				result.add(fill(new JSONObject(json), type));
			} else if (json != null) {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					result.add(fill(array.getJSONObject(i), type));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Bad list of " + type.getSimpleName(), e);
			// Clearing drops the items parsed before the failure, so an array like "[{..},{..},5]"
			// still returns an empty list, never a partial one.
			result.clear();
		}
		return result;
	}

	/**
	 * Null JSON goes straight to the fallback without logging; emptyOnFailure chooses between a
	 * default-valued instance and null.
	 */
	private static <T> T parseObject(String json, Class<T> type, boolean emptyOnFailure) {
		try {
			if (json != null) {
				return fill(new JSONObject(json), type);
			}
		} catch (Exception e) {
			Log.e(TAG, "Bad " + type.getSimpleName(), e);
		}
		try {
			return emptyOnFailure ? type.newInstance() : null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T fill(JSONObject object, Class<T> type) throws Exception {
		T result = type.newInstance();
		// getMethods lists public methods including inherited ones, so setters inherited from a
		// superclass are filled too; their order is unspecified, but each key is read
		// independently.
		for (Method setter : type.getMethods()) {
			String name = setter.getName();
			if (!name.startsWith("set") || setter.getParameterTypes().length != 1) {
				continue;
			}
			// Key from setter name: setViewController becomes ViewController, then
			// View_Controller, then view_controller, and setId becomes id. Runs of capitals are
			// not split, so setURL would read url.
			String key = name.substring(3).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
			// isNull is true both for an absent key and for JSON null, so either case leaves the
			// property at its constructor default.
			if (object.isNull(key)) {
				continue;
			}
			Class<?> valueType = setter.getParameterTypes()[0];
			Object value;
			// Only the int, long and boolean primitives and List get their own conversion. Every
			// other parameter type, boxed types included, is handed the value as a String, and
			// invoke throws for a setter that does not take one.
			if (valueType == int.class) {
				value = object.getInt(key);
			} else if (valueType == long.class) {
				value = object.getLong(key);
			} else if (valueType == boolean.class) {
				value = object.getBoolean(key);
			} else if (valueType == List.class) {
				// The element type comes from the setter's generic signature, e.g.
				// setFields(List<String>) gives String; it must be a plain class, not a wildcard
				// or a nested generic, for the cast to succeed.
				Type itemType = ((ParameterizedType) setter.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
				value = parseArray(object.getJSONArray(key), (Class<?>) itemType);
			} else {
				value = object.getString(key);
			}
			setter.invoke(result, value);
		}
		return result;
	}

	private static <T> List<T> parseArray(JSONArray array, Class<T> itemType) throws Exception {
		List<T> items = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// String elements are read directly; any other element type must be a JSON object,
			// which is filled like a top-level model.
			items.add(itemType == String.class ? itemType.cast(array.getString(i)) : fill(array.getJSONObject(i), itemType));
		}
		return items;
	}
}
