/*
 * Describes one webinar speaker as an immutable set of seven text values (name, photo URL, degree,
 * designation, profile text, uuid and title). Jackson builds it through the annotated constructor,
 * and getters only read the final fields.
 */
package dtos.webinar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TSpeaker implements Serializable {

	private final String name;
	private final String imageUrl;
	private final String degree;
	private final String designation;
	private final String profileInfo;
	private final String uuid;
	private final String title;

	/**
	 * Parameter order matters only for direct Java calls; Jackson binds by the annotated names,
	 * and any absent key becomes null.
	 */
	public TSpeaker(@JsonProperty("name") String name,
					@JsonProperty("imageUrl") String imageUrl,
					@JsonProperty("degree") String degree,
					@JsonProperty("designation") String designation,
					@JsonProperty("profileInfo")String profileInfo,
					@JsonProperty("uuid")String uuid,
					@JsonProperty("title")String title) {
		this.name = name;
		this.imageUrl = imageUrl;
      this.degree = degree;
		this.designation = designation;		
		this.profileInfo= profileInfo;
		this.uuid= uuid;
      this.title = title;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

   public String getDegree() {
		return degree;
	}

	public String getDesignation() {
		return designation;
	}

	public String getProfileInfo() {
		return profileInfo;
	}
	
	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}
}
