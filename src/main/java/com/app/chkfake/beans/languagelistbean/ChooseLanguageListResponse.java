/*
 * Models the reply that lists the app's selectable languages: a top-level status code plus an
 * "app_languages" array whose elements Gson turns into the nested ResultEntity. The message field
 * and the entity's directionality carry no annotations. They are matched by their own names, and
 * they stay null when Gson is built to require @Expose. Callers take getResult and read each
 * entry's id, code, local name, English name and confirm text.
 */
package com.app.chkfake.beans.languagelistbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChooseLanguageListResponse {
    private String message;
    @Expose
    @SerializedName("app_languages")
    private ArrayList<ResultEntity> result;
    @Expose
    @SerializedName("status_code")
    private int success;

    /**
     * Declared static so Gson can build entries without an enclosing ChooseLanguageListResponse
     * instance, which it cannot do for a plain inner class.
     */
    public static class ResultEntity {
        private String directionality;
        @Expose
        @SerializedName("lang_code")
        private String languageCode;
        @Expose
        @SerializedName("id")
        private int languageId;
        @Expose
        @SerializedName("lang_local_name")
        private String languageName;
        @Expose
        @SerializedName("lang_eng_name")
        private String languageNameInEnglish;
        /**
         * One confirm string per language, taken as-is from "translation_confirm".
         */
        @Expose
        @SerializedName("translation_confirm")
        private String translationOfConfirm;

        public String getDirectionality() {
            return this.directionality;
        }

        public String getLanguageCode() {
            return this.languageCode;
        }

        public int getLanguageId() {
            return this.languageId;
        }

        public String getLanguageName() {
            return this.languageName;
        }

        public String getLanguageNameInEnglish() {
            return this.languageNameInEnglish;
        }

        public String getTranslationOfConfirm() {
            return this.translationOfConfirm;
        }

        public void setDirectionality(String directionality) {
            this.directionality = directionality;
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

        public void setLanguageNameInEnglish(String languageNameInEnglish) {
            this.languageNameInEnglish = languageNameInEnglish;
        }

        public void setTranslationOfConfirm(String translationOfConfirm) {
            this.translationOfConfirm = translationOfConfirm;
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
