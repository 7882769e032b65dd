/*
 * Mutable bean for a webinar contact box that pairs display settings with contact details for a
 * pharma company and a named contact person. Every field is a String, including order and the hide
 * flags. It is filled through setters, so each field stays null until set. Unlike its neighbours
 * it carries no Jackson annotations and does not implement Serializable.
 */
package dtos.webinar;

public class TWebinarContactBox {

	private String id;
	/**
	 * Kept as text, so comparing two values as strings puts "10" before "9"; parse it first if
	 * boxes must be sorted by number.
	 */
	private String order;
	private String title;
	/**
	 * Both hide flags are strings rather than Boolean values, so any check has to compare the text
	 * itself, and null means the flag was never set.
	 */
	private String hide;
	private String hideTitle;
	private String customCTAText;
	/**
	 * The fields from here on hold the company's name, phone, email, site and location, and the
	 * contact person's name, description, designation and URL.
	 */
	private String pharmaName;
	private String pharmaContactName;
	private String pharmaContactDescription;
	private String pharmaPhone;
	private String pharmaEmail;
	private String pharmaUrl;
	private String pharmaLocation;
	private String pharmaContactUrl;
	private String pharmaContactDesignation;
	
	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getHide() {
		return hide;
	}

	public void setHide(String hide) {
		this.hide = hide;
	}

	public String getHideTitle() {
		return hideTitle;
	}

	public void setHideTitle(String hideTitle) {
		this.hideTitle = hideTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCustomCTAText() {
		return customCTAText;
	}

	public void setCustomCTAText(String customCTAText) {
		this.customCTAText = customCTAText;
	}

	public String getPharmaContactDescription() {
		return pharmaContactDescription;
	}

	public void setPharmaContactDescription(String pharmaContactDescription) {
		this.pharmaContactDescription = pharmaContactDescription;
	}

	public String getPharmaContactDesignation() {
		return pharmaContactDesignation;
	}

	public void setPharmaContactDesignation(String pharmaContactDesignation) {
		this.pharmaContactDesignation = pharmaContactDesignation;
	}

	public String getPharmaContactName() {
		return pharmaContactName;
	}

	public void setPharmaContactName(String pharmaContactName) {
		this.pharmaContactName = pharmaContactName;
	}

	public String getPharmaContactUrl() {
		return pharmaContactUrl;
	}

	public void setPharmaContactUrl(String pharmaContactUrl) {
		this.pharmaContactUrl = pharmaContactUrl;
	}

	public String getPharmaEmail() {
		return pharmaEmail;
	}

	public void setPharmaEmail(String pharmaEmail) {
		this.pharmaEmail = pharmaEmail;
	}

	public String getPharmaLocation() {
		return pharmaLocation;
	}

	public void setPharmaLocation(String pharmaLocation) {
		this.pharmaLocation = pharmaLocation;
	}

	public String getPharmaName() {
		return pharmaName;
	}

	public void setPharmaName(String pharmaName) {
		this.pharmaName = pharmaName;
	}

	public String getPharmaPhone() {
		return pharmaPhone;
	}

	public void setPharmaPhone(String pharmaPhone) {
		this.pharmaPhone = pharmaPhone;
	}

	public String getPharmaUrl() {
		return pharmaUrl;
	}

	public void setPharmaUrl(String pharmaUrl) {
		this.pharmaUrl = pharmaUrl;
	}
}
