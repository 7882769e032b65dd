/*
 * Groups TDynamicContentList entries under one key and order. Key and order can be reassigned
 * after construction, but the list reference cannot.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class TDynamicCustomWidget {
	private String key;
	private int order;
	private ArrayList<TDynamicContentList> contentList;

	public void setOrder(int order) {
		this.order = order;
	}

	public TDynamicCustomWidget(
			String key,
			@JsonProperty("order") int order,
			@JsonProperty("contentList") ArrayList<TDynamicContentList> contentList
			){
		this.key = key;
		this.order = order;
		this.contentList = contentList;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Returns the field's own list instance, so changes made by a caller alter this widget's
	 * contents.
	 */
	public ArrayList<TDynamicContentList> getContentLists() {
		return this.contentList;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
