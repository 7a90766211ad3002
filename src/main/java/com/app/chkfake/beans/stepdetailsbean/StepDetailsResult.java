/*
 * Describes one verification step: its question, its display hints and its answer options, as Gson
 * builds them from the steps array. Annotated fields map snake_case JSON keys onto camelCase
 * names. Unannotated fields match only a key spelled exactly like the field. The two booleans
 * start with fixed defaults. questionsArrayResult ties the step to a StepQuestionsArrayResult,
 * which is normally supplied through its setter.
 */
package com.app.chkfake.beans.stepdetailsbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StepDetailsResult {

    /**
     * A boxed Long, unlike the int fields, so it is null rather than 0 when the JSON has no id.
     */
    private Long id;

    /**
     * An Integer, so an absent placement_id reads as null, and unboxing that null into an int
     * throws NullPointerException. The same holds for detectionId.
     */
    @Expose
    @SerializedName(value = "placement_id")
    private Integer placementId;

    @Expose
    @SerializedName(value = "detection_id")
    private Integer detectionId;


    /**
     * Matched only to a key spelled product_id, and null when that key is missing.
     */
    private Long product_id;

    /**
     * Kept as the raw int from the JSON, and a missing is_prime leaves it at 0.
     */
    @Expose
    @SerializedName(value = "is_prime")
    private int isPrime;

    @Expose
    @SerializedName(value = "reference_msg")
    private String referenceMsg;

    @Expose
    @SerializedName(value = "question_image_path")
    private String questionImagePath;


    @Expose
    @SerializedName(value = "question_th_image_path")
    private String questionThumbnailImagePath;

    @Expose
    @SerializedName(value = "question_text")
    private String questionText;

    @Expose
    @SerializedName(value = "instruction_text")
    private String instructionText;

    @Expose
    @SerializedName(value = "question_type")
    private String questionType;

    /**
     * show_magnifier and show_torch are plain ints, and each stays 0 when its key is missing.
     */
    @Expose
    @SerializedName(value = "show_magnifier")
    private int showMagnifier;

    @Expose
    @SerializedName(value = "show_torch")
    private int showTorch;

    @Expose
    @SerializedName(value = "feature_display_name")
    private String displayName;

    /**
     * These fields have no annotation, so Gson fills each one only from a key with exactly its
     * Java name, for example class_id or skip_option1_weight. Absent keys leave 0, 0.0f or false.
     */
    private int class_id;
    private float confidence;
    private String scenario;
    private int skip_option1_weight;
    private int skip_option2_weight;
    private int skip_option3_weight;
    /**
     * Starts false when the object is built. Gson would still overwrite it from a JSON key named
     * isIncorrectlyAnswered.
     */
    private boolean isIncorrectlyAnswered = false;
    /**
     * Starts true, so isSkipped() returns true until setSkipped(false) is called or the JSON
     * carries an isSkipped key.
     */
    private boolean isSkipped =true;


    /**
     * Begins empty, so getAnswerList is non-null for a step with no answers key. An explicit null
     * in the JSON, or setAnswerList(null), replaces it with null.
     */
    @Expose
    @SerializedName(value = "answers")
    private ArrayList<StepAnswerList> answerList = new ArrayList<StepAnswerList>();

    /**
     * An unannotated object field, so Gson maps it only from a key named questionsArrayResult.
     * Otherwise it stays null until setQuestionsArrayResult is called.
     */
    private StepQuestionsArrayResult questionsArrayResult;

    public ArrayList<StepAnswerList> getAnswerList() {
        return answerList;
    }

    public int getClass_id() {
        return class_id;
    }

    public float getConfidence() {
        return confidence;
    }

    public Integer getDetectionId() {
        return detectionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getId() {
        return id;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public int getIsPrime() {
        return isPrime;
    }

    public Integer getPlacementId() {
        return placementId;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public String getQuestionImagePath() {
        return questionImagePath;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getQuestionThumbnailImagePath() {
        return questionThumbnailImagePath;
    }

    /**
     * Returns the question_type text unchanged; nothing here maps it onto a fixed set of types.
     */
    public String getQuestionType() {
        return questionType;
    }


    public String getReferenceMsg() {
        return referenceMsg;
    }

    public String getScenario() {
        return scenario;
    }

    public int getShowMagnifier() {
        return showMagnifier;
    }

    public int getShowTorch() {
        return showTorch;
    }

    public int getSkip_option1_weight() {
        return skip_option1_weight;
    }

    public int getSkip_option2_weight() {
        return skip_option2_weight;
    }

    public int getSkip_option3_weight() {
        return skip_option3_weight;
    }

    public boolean isIncorrectlyAnswered() {
        return isIncorrectlyAnswered;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getAnswerList.
     */
    public void setAnswerList(ArrayList<StepAnswerList> answerList) {
        this.answerList = answerList;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setDetectionId(Integer detectionId) {
        this.detectionId = detectionId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIncorrectlyAnswered(boolean incorrectlyAnswered) {
        isIncorrectlyAnswered = incorrectlyAnswered;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public void setIsPrime(int isPrime) {
        this.isPrime = isPrime;
    }

    public void setPlacementId(Integer placementId) {
        this.placementId = placementId;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public void setQuestionImagePath(String questionImagePath) {
        this.questionImagePath = questionImagePath;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setQuestionThumbnailImagePath(String questionThumbnailImagePath) {
        this.questionThumbnailImagePath = questionThumbnailImagePath;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setReferenceMsg(String referenceMsg) {
        this.referenceMsg = referenceMsg;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setShowMagnifier(int showMagnifier) {
        this.showMagnifier = showMagnifier;
    }

    public void setShowTorch(int showTorch) {
        this.showTorch = showTorch;
    }

    public void setSkip_option1_weight(int skip_option1_weight) {
        this.skip_option1_weight = skip_option1_weight;
    }

    public void setSkip_option2_weight(int skip_option2_weight) {
        this.skip_option2_weight = skip_option2_weight;
    }

    public void setSkip_option3_weight(int skip_option3_weight) {
        this.skip_option3_weight = skip_option3_weight;
    }

    public void setSkipped(boolean skipped) {
        isSkipped = skipped;
    }

    public void setQuestionsArrayResult(StepQuestionsArrayResult questionsArrayResult) {
        this.questionsArrayResult = questionsArrayResult;
    }

    public StepQuestionsArrayResult getQuestionsArrayResult() {
        return questionsArrayResult;
    }
}
