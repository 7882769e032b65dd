/*
 * Custom widget that attaches a list of TContentList entries to the common widget settings. The
 * list has no getter, and the constructor is package-private.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class TCustomWidget extends TBaseWidget{

	private ArrayList<TContentList> contentList;

	TCustomWidget(
			String key,
			int order,
			Boolean hide,
			Boolean hideTitle,
			String showOnPage,
			String title,
			Boolean isSlider,
			@JsonProperty("contentList") ArrayList<TContentList> contentList
	){
		super(key, order, hide, hideTitle, showOnPage, title, isSlider);
		this.contentList = contentList;
	}
}
