/*
 * Immutable download item for a webinar, holding a title, description, uuid and thumbnail URL that
 * Jackson fills through the annotated constructor.
 */
package dtos.webinar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TWebinarDL implements Serializable {
	

	private final String title;
	private final String description;
	private final String uuid;
	private final String thumbnailURL;

	/**
	 * The thumbnail key must be spelled exactly thumbnailURL in the JSON; a differently cased key
	 * leaves the field null.
	 */
	public TWebinarDL( @JsonProperty("title") String title,
					@JsonProperty("description")String description,
					@JsonProperty("uuid")String uuid,
					@JsonProperty("thumbnailURL") String thumbnailURL) {
		
		this.title= title;
		this.description=description;
		this.uuid=uuid;
		this.thumbnailURL = thumbnailURL;
	}
	

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
	
	public String getUuid() {
		return uuid;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	

}
