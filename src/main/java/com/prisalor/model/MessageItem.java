/*
 * Message text and date, both kept exactly as the server's strings with no date parsing; filled by
 * JsonParserUtils.parseMessages.
 */
package com.prisalor.model;

/**
 * A message of the messages screen.
 */
public class MessageItem extends CommonListEntity {
	private String text;
	private String date;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
