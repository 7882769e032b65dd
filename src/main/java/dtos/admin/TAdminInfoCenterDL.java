/*
 * Admin variant of the info-center download item. It adds a deleted flag to the fields of
 * TInfocenterDL, and Jackson builds it through the annotated constructor.
 */
package dtos.admin;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.infocenter.TInfocenterDL;

public class TAdminInfoCenterDL extends TInfocenterDL {
  /**
   * Left null when the JSON carries no deleted key, so callers must check before unboxing.
   */
  private final Boolean deleted;

  public TAdminInfoCenterDL(@JsonProperty("title") String title,
    @JsonProperty("description") String description,
    @JsonProperty("uuid") String uuid,
    @JsonProperty("type") String type,
    @JsonProperty("thumbnailUrl") String thumbnailUrl,
    @JsonProperty("url") String url,
    @JsonProperty("deleted") Boolean deleted) {
    super(title, description, uuid, type, thumbnailUrl, url);
    this.deleted = deleted;
  }

  public Boolean getDeleted() {
    return deleted;
  }


}
