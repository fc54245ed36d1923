/*
 * Describes one tab as parsed by JsonParserUtils.parseTabs, which fills viewController from
 * view_controller, tabId from tab_id, itemId from item_id and sectionId from section_id.
 * viewController names the screen that ViewControllerUtils picks, matched regardless of case in
 * the tests. The test helpers pass id, tabId, itemId, url and sectionId on as the extras
 * TAB_UNIQUE_ID, TAB_SPECIAL_ID, ITEMID, URL and SECTIONID.
 */
package com.prisalor.model;

/**
 * A tab of the app as the server describes it.
 */
public class Tab {
	private long id;
	private String label;
	private String image;
	private String viewController;
	private String tabId;
	private String url;
	private String itemId;
	private String sectionId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getViewController() {
		return viewController;
	}

	public void setViewController(String viewController) {
		this.viewController = viewController;
	}

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

}
