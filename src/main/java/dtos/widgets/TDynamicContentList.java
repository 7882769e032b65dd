/*
 * Describes one entry of a dynamic custom widget: visibility, target page, title, type, static
 * link, optional text and optional button. All of these are fixed by the constructor. Key and
 * order are not constructor arguments and are assigned afterwards through their setters. The
 * constructor has no Jackson annotations.
 */
package dtos.widgets;

public class TDynamicContentList {
	private String key;
	/**
	 * Stays 0 until setOrder is called, because the constructor does not set it.
	 */
	private int order;
	private String id;
	private Boolean show;
	private String showOnPage;
	private Boolean showTitle;
	private String title;
	private String type;
	private String staticLink;
	private Boolean showText;
	private String textContent;
	private Boolean showButton;
	private String buttonLabel;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public Boolean getShow() {
		return show;
	}

	public String getShowOnPage() {
		return showOnPage;
	}

	public Boolean getShowTitle() {
		return showTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getStaticLink() {
		return staticLink;
	}

	public Boolean getShowText() {
		return showText;
	}

	public String getTextContent() {
		return textContent;
	}

	public Boolean getShowButton() {
		return showButton;
	}

	public String getButtonLabel() {
		return buttonLabel;
	}

	/**
	 * Every Boolean argument may be null, so the getters can return null for show, showTitle,
	 * showText and showButton.
	 */
	public TDynamicContentList(
			String id,
			Boolean show,
			String showOnPage,
			Boolean showTitle,
			String title,
			String type,
			String staticLink,
			Boolean showText,
			String textContent,
			Boolean showButton,
			String buttonLabel
	) {
		this.id = id;
		this.show = show;
		this.showOnPage = showOnPage;
		this.showTitle = showTitle;
		this.title = title;
		this.type = type;
		this.staticLink = staticLink;
		this.showText = showText;
		this.textContent = textContent;
		this.showButton = showButton;
		this.buttonLabel = buttonLabel;
	}
}
