/*
 * Holds the branding assets of a webinar: a display name plus banner and logo image URLs, each in
 * a desktop and a mobile variant. The fields are final and there are no setters, so an instance is
 * fully built by the Jackson-annotated constructor and never changes afterwards.
 */
package dtos.webinar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TBranding implements Serializable {

	private final String name;
	private final String bannerUrl;
	private final String mobileBannerUrl;
	private final String logoUrl;
	private final String mobileLogoUrl;

	public TBranding(
			@JsonProperty("name") String name,
			@JsonProperty("bannerUrl") String bannerUrl,
			@JsonProperty("mobileBannerUrl") String mobileBannerUrl,
			@JsonProperty("logoUrl") String logoUrl,
			@JsonProperty("mobileLogoUrl") String mobileLogoUrl) {
		this.name = name;
		this.bannerUrl = bannerUrl;
		this.mobileBannerUrl = mobileBannerUrl;
		this.logoUrl = logoUrl;
		this.mobileLogoUrl = mobileLogoUrl;
	}

	public String getName() {
		return name;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getMobileBannerUrl() {
		return mobileBannerUrl;
	}

	public String getMobileLogoUrl() {
		return mobileLogoUrl;
	}
}
