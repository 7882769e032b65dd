/*
 * Admin variant of an info-center event that adds a deleted flag to TInfocenterEvent. Jackson
 * builds it by matching JSON keys to the annotated constructor parameters.
 */
package dtos.admin;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.infocenter.TInfocenterEvent;

public class TAdminInfoCenterEvent extends TInfocenterEvent {

  /**
   * Left null when the JSON has no deleted key, and getDeleted returns it boxed, so callers must
   * check for null before unboxing.
   */
  private final Boolean deleted;


  public TAdminInfoCenterEvent(@JsonProperty("title") String title,
    @JsonProperty("description") String description,
    @JsonProperty("uuid") String uuid,
    @JsonProperty("date") String date,
    @JsonProperty("venue") String venue,
    @JsonProperty("otherDetails") String otherDetails,
    @JsonProperty("deleted") Boolean deleted) {
    super(title, description, uuid, date, venue, otherDetails);
    this.deleted = deleted;
  }

  public Boolean getDeleted() {
    return deleted;
  }


}
