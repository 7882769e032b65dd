/*
 * Serializable item whose title, description, uuid, type, thumbnail and url are set at
 * construction. The id and the thumbnail can be set afterwards.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TInfocenterDL implements Serializable {

  /**
   * This is not a constructor argument, so it stays null until setId is called.
   */
  private String id;
  private final String title;
  private final String description;
  private final String uuid;
  private final String type;
  /**
   * Unlike its neighbours this field is not final, so setThumbnailURL can replace the URL after
   * the object exists.
   */
  private String thumbnailURL;
  private final String url;

  public TInfocenterDL(String title,
    String description,
    String uuid,
    String type,
    String thumbnailURL,
    String url) {
    this.title = title;
    this.description = description;
    this.uuid = uuid;
    this.type = type;
    this.thumbnailURL = thumbnailURL;
    this.url = url;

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

  public String getDescription() {
    return description;
  }

  public String getUuid() {
    return uuid;
  }

  public String getType() {
    return type;
  }

  public String getThumbnailURL() {
    return thumbnailURL;
  }

  public String getUrl() {
    return url;
  }

  public void setThumbnailURL(String thumbnailURL) {
    this.thumbnailURL = thumbnailURL;
  }


}
