/*
 * Leaderboard widget that adds a post limit to the common widget settings.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TLeaderboard extends TBaseWidget{

	/**
	 * Primitive int, so a missing limit arrives as 0 rather than null.
	 */
	private int postLimit;

	TLeaderboard(
			String key,
			int order,
			Boolean hide,
			Boolean hideTitle,
			String showOnPage,
			String title,
			Boolean isSlider,
			@JsonProperty("postLimit") int postLimit
	){
		super(key, order, hide, hideTitle, showOnPage, title, isSlider);
		this.postLimit = postLimit;
	}
	public int getPostLimit() {
		return postLimit;
	}
}
