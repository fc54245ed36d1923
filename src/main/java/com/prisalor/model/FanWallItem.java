/*
 * Holds the fan wall: its image and its list of FanWallComment.
 */
package com.prisalor.model;

import java.util.List;

/**
 * The fan wall: background and comments.
 */
public class FanWallItem {
	private String image;
	/**
	 * Null until it is set.
	 */
	private List<FanWallComment> comments;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<FanWallComment> getComments() {
		return comments;
	}

	public void setComments(List<FanWallComment> comments) {
		this.comments = comments;
	}

}
