/*
 * Holds the tutorial list reply: a status code, a message and a list of tutorial entries. Each
 * entry has an id, text, an image reference, active and deleted flags, two dates and an order
 * number. Only getters and setters exist, and nothing here sorts or filters by these values.
 */
package com.app.chkfake.beans.tutorialbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TutorialResponse {
    /**
     * Mapped from status_code; 0 if the key is absent.
     */
    @Expose @SerializedName("status_code")
    private int success;
    private String message;
    private ArrayList<ResultEntity> result;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    /**
     * Static nested class, so entries do not need an outer response instance.
     */
    public static class ResultEntity {

        @Expose @SerializedName("tutorial_id")
        private String tutorialId;
        /**
         * The field is tutorialtext with a lower-case t, so its accessors are getTutorialtext and
         * setTutorialtext.
         */
        @Expose @SerializedName("tutorial_text")
        private String tutorialtext;
        @Expose @SerializedName("tutorial_image")
        private String tutorialImage;
        /**
         * The flags are ints, not booleans, and an absent key leaves them 0.
         */
        private int is_active;
        private int is_deleted;
        /**
         * The dates are boxed Long values and stay null when absent; assigning a getter result to
         * a long without a null check throws NullPointerException.
         */
        private Long modified_date;
        private Long create_date;
        /**
         * An int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
         */
        private int order_number;

        public String getTutorialId() {
            return tutorialId;
        }

        public void setTutorialId(String tutorialId) {
            this.tutorialId = tutorialId;
        }

        public String getTutorialtext() {
            return tutorialtext;
        }

        public void setTutorialtext(String tutorialtext) {
            this.tutorialtext = tutorialtext;
        }

        public String getTutorialImage() {
            return tutorialImage;
        }

        public void setTutorialImage(String tutorialImage) {
            this.tutorialImage = tutorialImage;
        }

        public int getIs_active() {
            return is_active;
        }

        public void setIs_active(int is_active) {
            this.is_active = is_active;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public Long getModified_date() {
            return modified_date;
        }

        public void setModified_date(Long modified_date) {
            this.modified_date = modified_date;
        }

        public Long getCreate_date() {
            return create_date;
        }

        public void setCreate_date(Long create_date) {
            this.create_date = create_date;
        }

        public int getOrder_number() {
            return order_number;
        }

        public void setOrder_number(int order_number) {
            this.order_number = order_number;
        }
    }
}
