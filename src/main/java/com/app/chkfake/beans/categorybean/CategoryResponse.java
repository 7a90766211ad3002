package com.app.chkfake.beans.categorybean;

import c.e.c.y.a_2;
import c.e.c.y.c_2;

import java.util.ArrayList;

/**
 * The category list sits under "categories". Until set, the list and message are null and success
 * is 0.
 */
public class CategoryResponse {

    @a_2
    @c_2("status_code")
    private int success;
    private String message;

    @a_2
    @c_2("categories")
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

        @a_2
        @c_2("cat_id")
        private int categoryId;

        @a_2
        @c_2("cat_icon_path")
        private String categoryIconPath;

        @a_2
        @c_2("cat_name")
        private String categoryName;

        /**
         * Unlike its neighbours, sequence has no annotation. The list is never sorted by it here.
         */
        private int sequence;

        /**
         * An int flag rather than a boolean. It is 0 when never set.
         */
        @a_2
        @c_2("is_available")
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
