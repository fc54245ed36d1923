/*
 * Holds the app-wide settings as plain bean fields. They are the colours for even and odd list
 * rows and for their text, given as hex strings without a leading #. Alongside them are whether to
 * show the mailing-list prompt and the tab that the prompt belongs to.
 */
package com.prisalor.model;

/**
 * Settings of the app: row colours (hex without #) and the mailing-list prompt with its tab.
 */
public class AppSettings {
	/**
	 * Stored as text, so a colour has to be parsed into an int colour before it can be set on a
	 * row.
	 */
	private String evenRowColor;
	private String oddRowColor;
	private String evenRowTextColor;
	private String oddRowTextColor;
	/**
	 * A primitive boolean, so it defaults to false until it is set.
	 */
	private boolean mailingListPrompt;
	/**
	 * A primitive long, so it is 0 until it is set.
	 */
	private long tabId;

	public String getEvenRowColor() {
		return evenRowColor;
	}

	public void setEvenRowColor(String evenRowColor) {
		this.evenRowColor = evenRowColor;
	}

	public String getOddRowColor() {
		return oddRowColor;
	}

	public void setOddRowColor(String oddRowColor) {
		this.oddRowColor = oddRowColor;
	}

	public String getEvenRowTextColor() {
		return evenRowTextColor;
	}

	public void setEvenRowTextColor(String evenRowTextColor) {
		this.evenRowTextColor = evenRowTextColor;
	}

	public String getOddRowTextColor() {
		return oddRowTextColor;
	}

	public void setOddRowTextColor(String oddRowTextColor) {
		this.oddRowTextColor = oddRowTextColor;
	}

	public boolean isMailingListPrompt() {
		return mailingListPrompt;
	}

	public void setMailingListPrompt(boolean mailingListPrompt) {
		this.mailingListPrompt = mailingListPrompt;
	}

	public long getTabId() {
		return tabId;
	}

	public void setTabId(long tabId) {
		this.tabId = tabId;
	}

}
