/*
 * Product widget that adds a description and a toggle value to the common widget settings passed
 * up to TBaseWidget.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TProducts extends TBaseWidget{
	private String description;
	/**
	 * Stored as text rather than Boolean, so callers must interpret its string value, and it is
	 * null when absent.
	 */
	private String toggle;

	public TProducts(
			String key,
			int order,
			Boolean hide,
			Boolean hideTitle,
			String showOnPage,
			String title,
			Boolean isSlider,
			@JsonProperty("description") String description,
			@JsonProperty("toggle") String toggle
	) {
		super(key, order, hide, hideTitle, showOnPage, title, isSlider);
		this.description = description;
		this.toggle = toggle;
	}

	public String getDescription() {
		return description;
	}

	public String getToggle() {
		return toggle;
	}

}
