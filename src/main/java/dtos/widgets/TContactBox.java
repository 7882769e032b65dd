/*
 * Contact box widget that adds a subtitle, custom message text and call-to-action text to the
 * common widget settings.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TContactBox extends TBaseWidget{
	private String subTitle;
	private String customTextMessage;
	private String customCTAText;

	public String getSubTitle() {
		return subTitle;
	}

	public String getCustomTextMessage() {
		return customTextMessage;
	}

	public String getCustomCTAText() {
		return customCTAText;
	}

	public TContactBox(String key, int order, Boolean hide, Boolean hideTitle, String showOnPage, String title, Boolean isSlider,
		@JsonProperty("subTitle") String subTitle,
		@JsonProperty("customTextMessage") String customTextMessage,
		@JsonProperty("customCTAText") String customCTAText
	){
		super(key, order, hide, hideTitle, showOnPage, title, isSlider);
		this.subTitle = subTitle;
		this.customTextMessage = customTextMessage;
		this.customCTAText = customCTAText;
	}
}
