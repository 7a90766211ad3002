/*
 * Collects the data for one step calculation: question, product, user, verification and country
 * ids, the final result and score, the brand name, and a map of answers. Annotated fields map to
 * their JSON keys through Gson, and the others match only a key spelled like the Java field.
 * Inside this class, StepQuestionsArray always means the nested static class at the bottom. That
 * nested class shadows the empty top-level class of the same name in this package.
 */
package com.app.chkfake.beans.stepdetailsbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class StepsCalculationBean {


    @Expose
    @SerializedName(value = "id")
    private String questionId;

    @Expose
    @SerializedName(value = "question_type")
    private String questionType;

    @Expose
    @SerializedName(value = "product_id")
    private String productId;

    @Expose
    @SerializedName(value = "userId")
    private String userId;

    @Expose
    @SerializedName(value = "verificationResultId")
    private String verificationResultId;

    @Expose
    @SerializedName(value = "countryId")
    private String countryId;

    /**
     * instruction_text has no annotation, unlike the fields around it, so it matches only a key
     * with that exact spelling.
     */
    private String instruction_text;

    /**
     * The keys are Integers, so Gson writes them as JSON strings and parses them back from
     * strings. A HashMap keeps one entry per key, so putting the same Integer again replaces the
     * earlier entry. The map starts empty, and setAnswerList replaces it with the caller's map
     * itself, not a copy.
     */
    @Expose
    @SerializedName(value = "answerList")
    private HashMap<Integer, StepQuestionsArray> answerList = new HashMap<>();

    /**
     * finalResult and finalScore are both Strings, so a numeric score is stored and sent as text.
     */
    @Expose
    @SerializedName(value = "finalResult")
    private String finalResult;

    @Expose
    @SerializedName(value = "finalScore")
    private String finalScore;

    @Expose
    @SerializedName(value = "brandName")
    private String brandName;


    /**
     * These fields are unannotated, so Gson matches them only to keys such as question_text or
     * skip_option1_weight. Missing keys leave null or 0.
     */
    private String question_text;
    private String question_image_path;
    private int class_id;
    private int skip_option1_weight;
    private int skip_option2_weight;
    private int skip_option3_weight;
    /**
     * The boxed Long dates stay null when they are not set, while the int fields default to 0.
     */
    private Long create_date;
    private Long modified_date;
    private int is_deleted;
    /**
     * An answer record set directly on this bean, separate from the records held by the
     * StepQuestionsArray entries in answerList.
     */
    private StepQuestionsArrayResult questionsArrayResult;

    public HashMap<Integer, StepQuestionsArray> getAnswerList() {
        return answerList;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getCountryId() {
        return countryId;
    }

    public Long getCreate_date() {
        return create_date;
    }

    public String getFinalResult() {
        return finalResult;
    }

    public String getFinalScore() {
        return finalScore;
    }

    public String getInstruction_text() {
        return instruction_text;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public Long getModified_date() {
        return modified_date;
    }

    public String getProductId() {
        return productId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestion_image_path() {
        return question_image_path;
    }

    public String getQuestion_text() {
        return question_text;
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

    public String getUserId() {
        return userId;
    }

    public String getVerificationResultId() {
        return verificationResultId;
    }

    /**
     * Keeps the given map itself, and a null argument makes getAnswerList return null.
     */
    public void setAnswerList(HashMap<Integer, StepQuestionsArray> answerList) {
        this.answerList = answerList;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCreate_date(Long create_date) {
        this.create_date = create_date;
    }

    public void setFinalResult(String finalResult) {
        this.finalResult = finalResult;
    }

    public void setFinalScore(String finalScore) {
        this.finalScore = finalScore;
    }

    public void setInstruction_text(String instruction_text) {
        this.instruction_text = instruction_text;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setModified_date(Long modified_date) {
        this.modified_date = modified_date;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestion_image_path(String question_image_path) {
        this.question_image_path = question_image_path;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerificationResultId(String verificationResultId) {
        this.verificationResultId = verificationResultId;
    }

    public StepQuestionsArrayResult getQuestionsArrayResult() {
        return questionsArrayResult;
    }


    public void setQuestionsArrayResult(StepQuestionsArrayResult questionsArrayResult) {
        this.questionsArrayResult = questionsArrayResult;
    }

    /**
     * A static nested class, so its instances need no enclosing StepsCalculationBean. It pairs a
     * question id and type with one answer record, and it is the value type of answerList.
     */
    public static class StepQuestionsArray {

        /**
         * These fields carry no annotations, so the JSON keys must be spelled questionId,
         * questionType and questionsArrayResult.
         */
        private String questionId;
        private String questionType;
        private StepQuestionsArrayResult questionsArrayResult;

        public String getQuestionId() {
            return questionId;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public StepQuestionsArrayResult getQuestionsArrayResult() {
            return questionsArrayResult;
        }

        public void setQuestionsArrayResult(StepQuestionsArrayResult questionsArrayResult) {
            this.questionsArrayResult = questionsArrayResult;
        }
    }

}
