/*
 * Holds one picture of the gallery. It is Serializable, so it can travel in an Intent extra or a
 * Bundle.
 */
package com.prisalor.model;

import java.io.Serializable;

/**
 * A picture of the gallery.
 */
public class GalleryItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
