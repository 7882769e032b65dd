/*
 * Immutable pair of webinar list settings, a sorting parameter and the uuid of a featured webinar
 * post, built by Jackson through the annotated constructor.
 */
package dtos.webinar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TWebinarSettings implements Serializable {

	private final String sortingParameter;
	private final String featuredWebinarPostUuid;

	/**
	 * Both values are free text; an absent key leaves the field null.
	 */
	public TWebinarSettings(
			@JsonProperty("sortingParameter") String sortingParameter,
			@JsonProperty("featuredWebinarPostUuid") String featuredWebinarPostUuid) {
		this.sortingParameter = sortingParameter;
		this.featuredWebinarPostUuid = featuredWebinarPostUuid;
	}

	public String getSortingParameter() {
		return sortingParameter;
	}

	public String getFeaturedWebinarPostUuid() {
		return featuredWebinarPostUuid;
	}
}
