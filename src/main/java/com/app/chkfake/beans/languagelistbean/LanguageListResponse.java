/*
 * Models a language-list reply: a status code plus a "languages" array, with each element mapped
 * into a ResultEntity holding an id, code and name. Its shape matches ChooseLanguageListResponse,
 * but the JSON keys differ ("languages", "lang_id", "lang_name"). The two nested ResultEntity
 * types therefore cannot stand in for each other.
 */
package com.app.chkfake.beans.languagelistbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageListResponse {
    private String message;
    @Expose
    @SerializedName("languages")
    private ArrayList<ResultEntity> result;
    @Expose
    @SerializedName("status_code")
    private int success;

    public static class ResultEntity {
        @Expose
        @SerializedName("lang_code")
        private String languageCode;
        /**
         * A primitive, so an entry without "lang_id" yields 0, which cannot be told apart from a
         * real id of 0.
         */
        @Expose
        @SerializedName("lang_id")
        private int languageId;
        @Expose
        @SerializedName("lang_name")
        private String languageName;

        public String getLanguageCode() {
            return this.languageCode;
        }

        public int getLanguageId() {
            return this.languageId;
        }

        public String getLanguageName() {
            return this.languageName;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setLanguageId(int languageId) {
            this.languageId = languageId;
        }

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }
    }

    public String getMessage() {
        return this.message;
    }

    public ArrayList<ResultEntity> getResult() {
        return this.result;
    }

    public int getSuccess() {
        return this.success;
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
}
