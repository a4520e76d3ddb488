/*
 * Immutable pair of a tag id and its name, Serializable so instances can be written by Java
 * serialization.
 */
package com.dorsalia.model;

import java.io.Serializable;

public class TagsItem implements Serializable {

	private String tagID;
	private String tagName;

	public TagsItem(String tagID, String tagName) {
		this.tagID = tagID;
		this.tagName = tagName;
	}

	public String getTagID() {
		return tagID;
	}

	public String getTagName() {
		return tagName;
	}
}
