/*
 * Models the category-list reply: a numeric status, a message, and a list of ResultEntity items
 * read from the categories array. Each item holds an id, icon path, name, availability value and
 * sequence.
 */
package com.app.chkfake.beans.categorybean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse {

    @Expose
    @SerializedName("status_code")
    private int success;
    private String message;

    @Expose
    @SerializedName("categories")
    private  ArrayList<CategoryResponse.ResultEntity> result;


    public String getMessage() {
        return message;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }


    public static class ResultEntity {

        @Expose
        @SerializedName("cat_id")
        private int categoryId;

        @Expose
        @SerializedName("cat_icon_path")
        private String categoryIconPath;

        @Expose
        @SerializedName("cat_name")
        private String categoryName;

        private int sequence;

        @Expose
        @SerializedName("is_available")
        private int isAvailable;

        public int getCategoryId() {
            return categoryId;
        }
        public int getSequence() {
            return sequence;
        }

        public int getIsAvailable() {
            return isAvailable;
        }

        public String getCategoryIconPath() {
            return categoryIconPath;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setIsAvailable(int isAvailable) {
            this.isAvailable = isAvailable;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setCategoryIconPath(String categoryIconPath) {
            this.categoryIconPath = categoryIconPath;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }

}
