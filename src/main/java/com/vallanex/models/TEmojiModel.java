/*
 * Holds one emoji's key, two encoded forms, an HTML element string and a last-used time. It
 * records a click by storing the current time under the emoji's key in shared preferences.
 */
package com.vallanex.models;

import android.content.Context;

import com.vallanex.common.SharedPrefManager;

public class TEmojiModel {

	private final String key;
	private final String utf_16;
	private final String utf_8;
	private final Long lastUsedTime;
	private final String html_element;

	//Getter
	public String getHtml_element() {
		return html_element;
	}

	public String getKey() {
		return key;
	}

	public String getUtf_16() {
		return utf_16;
	}

	public String getUtf_8() {
		return utf_8;
	}

	public Long getLastUsedTime() {
		return lastUsedTime;
	}

	public TEmojiModel(String key, String utf16, String utf8, Long lastUsedTime, String html_element) {

		this.key = key;
		this.utf_16 = utf16;
		this.utf_8 = utf8;
		this.lastUsedTime = lastUsedTime;
		this.html_element = html_element;
	}

	public void saveEmojiClickedTime(Context context) {

		// Each click overwrites the time stored for this key. The lastUsedTime field of this
		// object is final and does not change.
		SharedPrefManager.getInstance(context).StorePreference(key, (Long)System.currentTimeMillis());
	}
}
