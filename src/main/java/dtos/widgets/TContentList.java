/*
 * Immutable single entry of a custom widget's content list: a title, body content, call-to-action
 * text and link, and an image URL.
 */
package dtos.widgets;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TContentList {

	private String title;
	private String content;
	private String ctaContent;
	private String ctaLink;
	private String imageUrl;

	/**
	 * Jackson binds each argument by its annotated name; any key missing from the input leaves
	 * that field null.
	 */
	public TContentList(
			@JsonProperty("title") String title,
			@JsonProperty("content") String content,
			@JsonProperty("ctaContent") String ctaContent,
			@JsonProperty("ctaLink") String ctaLink,
			@JsonProperty("imageUrl") String imageUrl){
		this.title = title;
		this.content = content;
		this.ctaContent = ctaContent;
		this.ctaLink = ctaLink;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCtaContent() {
		return ctaContent;
	}

	public String getCtaLink() {
		return ctaLink;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
