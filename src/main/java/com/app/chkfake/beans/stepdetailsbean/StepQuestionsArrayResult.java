/*
 * Holds one answer record for a step question, which Android can pass between components as a
 * Parcelable and Gson can read from JSON. The public no-argument constructor leaves every field at
 * its default, to be filled by the caller or by Gson. The protected Parcel constructor restores
 * the eleven fields that writeToParcel wrote, in the same order. Only id and answer_weight have
 * annotated JSON names, and the other fields match keys spelled like the Java fields.
 */
package com.app.chkfake.beans.stepdetailsbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StepQuestionsArrayResult implements Parcelable {


    /**
     * Lets a record be built empty and then filled through setters; every field starts as null or
     * 0.
     */
    public StepQuestionsArrayResult() {

    }

    @Expose
    @SerializedName(value = "id")
    private String answerId;

    /**
     * question_id is a String here, while StepAnswerList keeps it as an int.
     */
    private  String question_id;
    private  String image_path;
    private String answer_text;

    @Expose
    @SerializedName(value = "answer_weight")
    private String answerWeight;

    private int is_deleted;
    /**
     * A boxed Long, so a date that was never set stays null instead of 0.
     */
    private Long create_date;
    private Long modified_date;
    /**
     * These three strings are parcelled last, after the two dates. A new field must be added at
     * the same position in writeToParcel and in the Parcel constructor.
     */
    private String answerSkippedId;
    private String answerSkippedWeight;
    private String answer;

    /**
     * Protected, so outside code rebuilds instances through CREATOR. The reads mirror the order in
     * writeToParcel: five strings, an int, two values, then three strings.
     */
    protected StepQuestionsArrayResult(Parcel in) {
        answerId = in.readString();
        question_id = in.readString();
        image_path = in.readString();
        answer_text = in.readString();
        answerWeight = in.readString();
        is_deleted = in.readInt();
        // readValue restores each date as written, so a date that was null stays null.
        create_date = (Long) in.readValue(Long.class.getClassLoader());
        modified_date = (Long) in.readValue(Long.class.getClassLoader());
        answerSkippedId = in.readString();
        answerSkippedWeight = in.readString();
        answer = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field when it unparcels a record; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<StepQuestionsArrayResult> CREATOR = new Creator<StepQuestionsArrayResult>() {
        @Override
        public StepQuestionsArrayResult createFromParcel(Parcel in) {
            return new StepQuestionsArrayResult(in);
        }

        @Override
        public StepQuestionsArrayResult[] newArray(int size) {
            return new StepQuestionsArrayResult[size];
        }
    };

    public String getAnswer() {
        return answer;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerSkippedId() {
        return answerSkippedId;
    }

    public String getAnswerSkippedWeight() {
        return answerSkippedWeight;
    }

    public String getAnswerWeight() {
        return answerWeight;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public Long getCreate_date() {
        return create_date;
    }

    public String getImage_path() {
        return image_path;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public Long getModified_date() {
        return modified_date;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerSkippedId(String answerSkippedId) {
        this.answerSkippedId = answerSkippedId;
    }

    public void setAnswerSkippedWeight(String answerSkippedWeight) {
        this.answerSkippedWeight = answerSkippedWeight;
    }

    public void setAnswerWeight(String answerWeight) {
        this.answerWeight = answerWeight;
    }

    public void setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
    }

    public void setCreate_date(Long create_date) {
        this.create_date = create_date;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setModified_date(Long modified_date) {
        this.modified_date = modified_date;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Each field is written once, in the order the Parcel
     * constructor reads it back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(answerId);
        parcel.writeString(question_id);
        parcel.writeString(image_path);
        parcel.writeString(answer_text);
        parcel.writeString(answerWeight);
        parcel.writeInt(is_deleted);
        // Both dates are written as values, so a null date is parcelled as null.
        parcel.writeValue(create_date);
        parcel.writeValue(modified_date);
        parcel.writeString(answerSkippedId);
        parcel.writeString(answerSkippedWeight);
        parcel.writeString(answer);
    }
}
