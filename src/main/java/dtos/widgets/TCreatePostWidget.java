/*
 * Settings for a create-post prompt: whether to show it, header and helper texts, button text and
 * target URL. All of them are fixed by the unannotated constructor.
 */
package dtos.widgets;

public class TCreatePostWidget{
	/**
	 * Primitive boolean, so the flag is always true or false and never null.
	 */
	private boolean showWidget;
	private String headerText;
	private String helperText;
	private String ctaText;
	private String url;

	public boolean isShowWidget() {
		return showWidget;
	}

	public String getHeaderText() {
		return headerText;
	}

	public String getHelperText() {
		return helperText;
	}

	public String getCtaText() {
		return ctaText;
	}

	public String getUrl() {
		return url;
	}

	public TCreatePostWidget(boolean showWidget, String headerText, String helperText, String ctaText, String url){
		this.showWidget = showWidget;
		this.headerText = headerText;
		this.helperText = helperText;
		this.ctaText = ctaText;
		this.url = url;
	}
}
