/*
 * Immutable holder for seven string values of one guideline entry, set once by the constructor and
 * read back through getters. It is Serializable, and since no field is checked, any of them may be
 * null.
 */
package com.vallanex.models;

import java.io.Serializable;

public class GuideLinesDTO implements Serializable {

	private final String headline;
	private final String source;
	private final String title;
	private final String url;
	private final String uuid;
	private final String date;
	private final String country;

	/**
	 * All seven parameters are Strings stored by position, so swapping two arguments still
	 * compiles; callers must follow this parameter order.
	 */
	public GuideLinesDTO(String headline, String source, String title, String url, String uuid, String date, String country) {
		this.headline = headline;
		this.source = source;
		this.title = title;
		this.url = url;
		this.uuid = uuid;
		this.date = date;
		this.country = country;
	}

	public String getHeadline() {
		return headline;
	}

	public String getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getUuid() {
		return uuid;
	}

	public String getDate() {
		return date;
	}

	public String getCountry() {
		return country;
	}
}
