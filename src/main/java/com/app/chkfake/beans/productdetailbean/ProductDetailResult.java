/*
 * Holds one product's details as parsed by Gson from the product_details object, and carries them
 * between Android components as a Parcelable. Gson fills the annotated fields from snake_case JSON
 * keys. Description, product_code, reporting_available and support_available carry no annotations
 * and bind by their field names. The Parcel constructor and writeToParcel move every field in one
 * fixed sequence: an int for categoryId, twenty string fields, then three int flags. Any added
 * field has to be inserted at the same position in both. The public no-arg constructor lets Gson
 * run field initializers, which is how isEducationalFlow gets its default.
 */
package com.app.chkfake.beans.productdetailbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductDetailResult implements Parcelable {

    /**
     * Boxed Integer, so it is null when category_id is absent from the JSON.
     */
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("brand_id")
    @Expose
    private String brandId;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("company_id")
    @Expose
    private String companyId;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("country_id")
    @Expose
    private String countryId;
    private String description;
    @SerializedName("image_path")
    @Expose
    private String productImagePath;
    @SerializedName("thumbnail")
    @Expose
    private String productThumbnail;
    @SerializedName("model_number")
    @Expose
    private String modelNumber;
    /**
     * Each verification outcome, success, failure or indeterminate, has its own message text taken
     * from the reply.
     */
    @SerializedName("verification_success_msg")
    @Expose
    private String resultMessageforVerificationSuccess;
    @SerializedName("verification_failure_msg")
    @Expose
    private String resultMessageforVerificationFailure;
    @SerializedName("verification_indeterminate_msg")
    @Expose
    private String resultMessageForIndeterminate;
    /**
     * A String, not a boolean, holding whatever is_favorite carries in the reply.
     */
    @SerializedName("is_favorite")
    @Expose
    private String isFavorite;
    /**
     * check whether flow is educational or non - educational
     */
    @SerializedName("flow_type")
    @Expose
    private String isEducationalFlow = "1";

    /**
     * This flag and the two int flags below stay 0 when their keys are absent, because Gson sets
     * only the fields present in the JSON.
     */
    @SerializedName("verification_available")
    @Expose
    private int isVerificationAvailable;

    @SerializedName("prod_screen_reporting_available")
    @Expose
    private int isProdScreenReportingAvailable;

    @SerializedName("genuine_reporting_enabled")
    @Expose
    private int isGenuineReportingEnabled;

    /**
     * These three have snake_case names and no annotations, so Gson binds each one to an identical
     * JSON key. They are parcelled after isEducationalFlow, in the order product_code,
     * support_available, reporting_available.
     */
    private String product_code;
    private String reporting_available;
    private String support_available;

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategory() {
        return category;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns "1" when the JSON had no flow_type key, because Gson builds the object through the
     * no-arg constructor and keeps the field initializer. An explicit JSON null, or a null string
     * read back from a Parcel, replaces it with null.
     */
    public String getIsEducationalFlow() {
        return isEducationalFlow;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public int getIsGenuineReportingEnabled() {
        return isGenuineReportingEnabled;
    }

    public int getIsProdScreenReportingAvailable() {
        return isProdScreenReportingAvailable;
    }

    public int getIsVerificationAvailable() {
        return isVerificationAvailable;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductImagePath() {
        return productImagePath;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductThumbnail() {
        return productThumbnail;
    }

    public String getProduct_code() {
        return product_code;
    }

    public String getReporting_available() {
        return reporting_available;
    }

    public String getResultMessageForIndeterminate() {
        return resultMessageForIndeterminate;
    }
    public String getResultMessageforVerificationFailure() {
        return resultMessageforVerificationFailure;
    }

    public String getResultMessageforVerificationSuccess() {
        return resultMessageforVerificationSuccess;
    }

    public String getSupport_available() {
        return support_available;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsEducationalFlow(String isEducationalFlow) {
        this.isEducationalFlow = isEducationalFlow;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsGenuineReportingEnabled(int isGenuineReportingEnabled) {
        this.isGenuineReportingEnabled = isGenuineReportingEnabled;
    }

    public void setIsProdScreenReportingAvailable(int isProdScreenReportingAvailable) {
        this.isProdScreenReportingAvailable = isProdScreenReportingAvailable;
    }

    public void setIsVerificationAvailable(int isVerificationAvailable) {
        this.isVerificationAvailable = isVerificationAvailable;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductImagePath(String productImagePath) {
        this.productImagePath = productImagePath;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductThumbnail(String productThumbnail) {
        this.productThumbnail = productThumbnail;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setReporting_available(String reporting_available) {
        this.reporting_available = reporting_available;
    }

    public void setResultMessageForIndeterminate(String resultMessageForIndeterminate) {
        this.resultMessageForIndeterminate = resultMessageForIndeterminate;
    }

    public void setResultMessageforVerificationFailure(String resultMessageforVerificationFailure) {
        this.resultMessageforVerificationFailure = resultMessageforVerificationFailure;
    }

    public void setResultMessageforVerificationSuccess(String resultMessageforVerificationSuccess) {
        this.resultMessageforVerificationSuccess = resultMessageforVerificationSuccess;
    }

    public void setSupport_available(String support_available) {
        this.support_available = support_available;
    }

    /**
     * Gson creates instances through this constructor, so field initializers such as the "1" for
     * isEducationalFlow take effect.
     */
    public ProductDetailResult() {

    }

    /**
     * Rebuilds an instance by reading values back in exactly the sequence writeToParcel wrote
     * them. A Parcel has no field names, so a mismatched order would shift later values into the
     * wrong fields or read a string where an int was written. Field initializers run first, so
     * isEducationalFlow holds "1" only until its read replaces it.
     */
    public ProductDetailResult(Parcel input) {
        categoryId = input.readInt();
        category = input.readString();
        productId = input.readString();
        productName = input.readString();
        brandId = input.readString();
        brandName = input.readString();
        companyId = input.readString();
        companyName = input.readString();
        countryId = input.readString();
        // Read order follows writeToParcel, not declaration order: productImagePath comes before
        // description in both places.
        productImagePath = input.readString();
        description = input.readString();
        modelNumber = input.readString();
        productThumbnail = input.readString();
        resultMessageforVerificationSuccess = input.readString();
        resultMessageforVerificationFailure = input.readString();
        resultMessageForIndeterminate = input.readString();
        isFavorite = input.readString();
        isEducationalFlow = input.readString();
        product_code = input.readString();
        support_available = input.readString();
        reporting_available = input.readString();
        // The three int flags come last, matching the last three writes.
        isVerificationAvailable = input.readInt();
        isProdScreenReportingAvailable = input.readInt();
        isGenuineReportingEnabled = input.readInt();
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Unboxes categoryId, so it must be non-null here; a null Integer throws
        // NullPointerException before anything else is written.
        parcel.writeInt(categoryId);
        parcel.writeString(category);
        parcel.writeString(productId);
        parcel.writeString(productName);
        parcel.writeString(brandId);
        parcel.writeString(brandName);
        parcel.writeString(companyId);
        parcel.writeString(companyName);
        parcel.writeString(countryId);
        parcel.writeString(productImagePath);
        parcel.writeString(description);
        parcel.writeString(modelNumber);
        parcel.writeString(productThumbnail);
        parcel.writeString(resultMessageforVerificationSuccess);
        parcel.writeString(resultMessageforVerificationFailure);
        parcel.writeString(resultMessageForIndeterminate);
        parcel.writeString(isFavorite);
        parcel.writeString(isEducationalFlow);
        parcel.writeString(product_code);
        parcel.writeString(support_available);
        parcel.writeString(reporting_available);

        // Written after all strings so that the reader's final three readInt calls pick them up in
        // the same order.
        parcel.writeInt(isVerificationAvailable);
        parcel.writeInt(isProdScreenReportingAvailable);
        parcel.writeInt(isGenuineReportingEnabled);
    }

    /**
     * Lets Android rebuild single instances, or allocate typed arrays, when unparcelling data
     * written by writeToParcel.
     */
    public static final Creator<ProductDetailResult> CREATOR = new Creator<ProductDetailResult>() {
        @Override
        public ProductDetailResult createFromParcel(Parcel in) {
            return new ProductDetailResult(in);
        }

        @Override
        public ProductDetailResult[] newArray(int size) {
            return new ProductDetailResult[size];
        }
    };

}
