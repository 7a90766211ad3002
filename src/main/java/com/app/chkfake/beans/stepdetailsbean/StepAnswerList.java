/*
 * Carries one answer option of a step. Gson fills it from JSON through the annotated names, and
 * Android passes it between components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same six fields in the same order. CREATOR is the field Android uses to rebuild
 * instances from a Parcel.
 */
package com.app.chkfake.beans.stepdetailsbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StepAnswerList implements Parcelable {

    @Expose
    @SerializedName(value = "id")
    private String answerId;
    /**
     * Has no annotation, so Gson reads it only from a JSON key named question_id, and it stays 0
     * when that key is absent.
     */
    private int question_id;

    @Expose
    @SerializedName(value = "image_path")
    private String imagePath;

    @Expose
    @SerializedName(value = "answer_text")
    private String answerText;

    /**
     * The weight is stored as a String, exactly as it came from the JSON or parcel, so any numeric
     * use needs parsing first.
     */
    @Expose
    @SerializedName(value = "answer_weight")
    private String AnswerWeight;

    @Expose
    @SerializedName(value = "is_expected")
    private int isExpected;

    /**
     * Reads the fields in the exact order writeToParcel wrote them. A new field must go in at the
     * same position in both methods, or every later read lands on the wrong value.
     */
    public StepAnswerList(Parcel in) {
        answerId = in.readString();
        question_id = in.readInt();
        imagePath = in.readString();
        answerText = in.readString();
        AnswerWeight = in.readString();
        isExpected = in.readInt();
    }

    public static final Creator<StepAnswerList> CREATOR = new Creator<StepAnswerList>() {
        @Override
        public StepAnswerList createFromParcel(Parcel in) {
            return new StepAnswerList(in);
        }

        @Override
        public StepAnswerList[] newArray(int size) {
            return new StepAnswerList[size];
        }
    };

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getAnswerWeight() {
        return AnswerWeight;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getIsExpected() {
        return isExpected;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setAnswerWeight(String answerWeight) {
        AnswerWeight = answerWeight;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsExpected(int isExpected) {
        this.isExpected = isExpected;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(answerId);
        parcel.writeInt(question_id);
        parcel.writeString(imagePath);
        parcel.writeString(answerText);
        parcel.writeString(AnswerWeight);
        parcel.writeInt(isExpected);
    }
}
