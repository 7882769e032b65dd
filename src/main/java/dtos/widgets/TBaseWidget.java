/*
 * Shared base for configurable page widgets, holding ordering, visibility, target page, title and
 * slider settings that TContactBox, TCustomWidget, TLeaderboard and TProducts pass up through
 * super. After construction only id and key can change.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TBaseWidget {
	private String id;
	private String key;
	/**
	 * Primitive int, so a missing order value arrives as 0 rather than null, while the Boolean
	 * flags below can be null.
	 */
	private int order;
	private Boolean hide;
	private Boolean hideTitle;
	private String showOnPage;
	private String title;
	private Boolean isSlider;

	TBaseWidget(
			String key,
			@JsonProperty("order") int order,
			@JsonProperty("hide") Boolean hide,
			@JsonProperty("hideTitle") Boolean hideTitle,
			@JsonProperty("showOnPage") String showOnPage,
			@JsonProperty("title") String title,
			@JsonProperty("isSlider") Boolean isSlider
	){
		this.key = key;
		this.order = order;
		this.hide = hide;
		this.hideTitle = hideTitle;
		this.showOnPage = showOnPage;
		this.title = title;
		this.isSlider = isSlider;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Returns the Boolean wrapper, so callers must handle null before using it as a condition.
	 */
	public Boolean isHide() {
		return hide;
	}

	public Boolean isHideTitle() {
		return hideTitle;
	}

	public String getShowOnPage() {
		return showOnPage;
	}

	public String getTitle() {
		return title;
	}

	public Boolean isSlider() {
		return isSlider;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
