/*
 * Holds one comment of the fan wall as plain string fields: id, name, comment text, time-ago text,
 * replies and image.
 */
package com.prisalor.model;

/**
 * A comment of the fan wall.
 */
public class FanWallComment {
	private String id;
	private String name;
	private String comment;
	/**
	 * A string, held as text with no time value behind it.
	 */
	private String timeAgo;
	/**
	 * Kept as a string, not as a number or a list.
	 */
	private String replies;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public void setTimeAgo(String timeAgo) {
		this.timeAgo = timeAgo;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
