/*
 * Plain data holder for a reply that carries a message, a numeric status and a list of media
 * entries, each with an id, a tag, a URL and a text. The field names keep the snake_case keys and
 * the spelling messag, so a parser that binds by field name, as Gson does, fills them; renaming a
 * field stops it from being filled.
 */
package com.app.chkfake.incidentreporting.ui.report.vo;

import java.util.List;

public class PurchaseMetaResponse {

  private String messag;
  private int status_code;
  private List<MetaResultEntity> media_meta;

  public List<MetaResultEntity> getMedia_meta() {
    return media_meta;
  }

  public String getMessag() {
    return messag;
  }

  public int getStatus_code() {
    return status_code;
  }

  public void setMedia_meta(List<MetaResultEntity> media_meta) {
    this.media_meta = media_meta;
  }

  public void setMessag(String messag) {
    this.messag = messag;
  }

  public void setStatus_code(int status_code) {
    this.status_code = status_code;
  }

 /**
  * Static, so a reflective parser can create it without an outer instance.
  */
 public static class MetaResultEntity {
  
   private int id;
  
   private String image_tag;
  
   private String media_url;
  
   private String image_text;

   public int getId() {
    return id;
   }

   public String getImage_tag() {
    return image_tag;
   }

   public String getImage_text() {
    return image_text;
   }

   public String getMedia_url() {
    return media_url;
   }

   public void setId(int id) {
    this.id = id;
   }

   public void setImage_tag(String image_tag) {
    this.image_tag = image_tag;
   }

   public void setImage_text(String image_text) {
    this.image_text = image_text;
   }

   public void setMedia_url(String media_url) {
    this.media_url = media_url;
   }
  }
}
