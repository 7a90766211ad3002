/*
 * Holds the response to a scan lookup as Gson reads it from JSON: status and message, the scanned
 * code, verification and validation counters, company data, nested product and support details, a
 * product list, dynamic name/value pairs and a list of steps. Each annotated field is filled from
 * the key in its @SerializedName, so Java names can change without changing what JSON is read. The
 * nested ResultEntity describes one product and is Parcelable. It is written by writeToParcel and
 * rebuilt by CREATOR through its Parcel constructor.
 */
package com.app.chkfake.beans.searchbyscanbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.beans.productdetailbean.SupportDetails;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchByScanResponse {

    private String scenario;
    private LinkedHashMap<String, String> attributes;

    /**
     * Numeric status_code, despite the name success; 0 when the key is absent.
     */
    @Expose
    @SerializedName("status_code")
    private int success;

    @Expose
    @SerializedName("reference_msg")
    private String referenceMsg;

    @Expose
    @SerializedName("code")
    private String scannedcode;

    /**
     * code_check_flag and scan_internal_flag arrive as ints, and a missing key reads as 0, the
     * same as an explicit 0.
     */
    @Expose
    @SerializedName("code_check_flag")
    private int flagCheckCode;

    @Expose
    @SerializedName("scan_internal_flag")
    private int flagInternalScan;

    @Expose
    @SerializedName("is_verified")
    private int isVerified;

    /**
     * The only boxed verification field: it is null when verification_result is absent or null,
     * while verification_result_id falls back to 0.
     */
    @Expose
    @SerializedName("verification_result")
    private Integer verificationResult;

    @Expose
    @SerializedName("verification_result_id")
    private int verificationResultId;

    @Expose
    @SerializedName("allowed_validations")
    private int validationsAllowed;

    @Expose
    @SerializedName("validation_attemps")
    private int validationsAttempted;

    @Expose
    @SerializedName("company_name")
    private String companyName;

    @Expose
    @SerializedName("company_id")
    private int companyId;

    /**
     * Nested objects parsed with their own classes' field mappings; each is null when its key is
     * absent.
     */
    @Expose
    @SerializedName("product_details")
    private ProductDetailResult productDetails;

    @Expose
    @SerializedName("support_details")
    private SupportDetails supportDetails;

    /**
     * The products array becomes a list of ResultEntity, which is null rather than empty when
     * products is absent.
     */
    @Expose
    @SerializedName("products")
    private ArrayList<ResultEntity> result;

    /**
     * Shares CommonScanResponse.DynamicInfo, so both responses expose dynamic_info the same way.
     */
    @Expose
    @SerializedName("dynamic_info")
    private ArrayList<CommonScanResponse.DynamicInfo> dynamicInfo;

    /**
     * Starts as an empty list, so with the key absent getSteps returns an empty list rather than
     * null. An explicit JSON null or setSteps(null) still replaces it with null.
     */
    @Expose
    @SerializedName("steps")
    private ArrayList<StepDetailsResult> steps = new ArrayList<>();


    /**
     * Getters return the stored references themselves, so changing a returned list or map changes
     * this object.
     */
    public LinkedHashMap<String, String> getAttributes() {
        return attributes;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public ArrayList<CommonScanResponse.DynamicInfo> getDynamicInfo() {
        return dynamicInfo;
    }

    public int getFlagCheckCode() {
        return flagCheckCode;
    }

    public int getFlagInternalScan() {
        return flagInternalScan;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public ProductDetailResult getProductDetails() {
        return productDetails;
    }

    public String getReferenceMsg() {
        return referenceMsg;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public String getScannedcode() {
        return scannedcode;
    }

    public String getScenario() {
        return scenario;
    }

    public ArrayList<StepDetailsResult> getSteps() {
        return steps;
    }

    public int getSuccess() {
        return success;
    }

    public SupportDetails getSupportDetails() {
        return supportDetails;
    }

    public int getValidationsAllowed() {
        return validationsAllowed;
    }

    public int getValidationsAttempted() {
        return validationsAttempted;
    }

    public Integer getVerificationResult() {
        return verificationResult;
    }

    public int getVerificationResultId() {
        return verificationResultId;
    }

    public void setAttributes(LinkedHashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDynamicInfo(ArrayList<CommonScanResponse.DynamicInfo> dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }

    public void setFlagCheckCode(int flagCheckCode) {
        this.flagCheckCode = flagCheckCode;
    }

    public void setFlagInternalScan(int flagInternalScan) {
        this.flagInternalScan = flagInternalScan;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public void setProductDetails(ProductDetailResult productDetails) {
        this.productDetails = productDetails;
    }

    public void setReferenceMsg(String referenceMsg) {
        this.referenceMsg = referenceMsg;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    public void setScannedcode(String scannedcode) {
        this.scannedcode = scannedcode;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setSteps(ArrayList<StepDetailsResult> steps) {
        this.steps = steps;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setSupportDetails(SupportDetails supportDetails) {
        this.supportDetails = supportDetails;
    }

    public void setValidationsAllowed(int validationsAllowed) {
        this.validationsAllowed = validationsAllowed;
    }

    public void setValidationsAttempted(int validationsAttempted) {
        this.validationsAttempted = validationsAttempted;
    }

    public void setVerificationResult(Integer verificationResult) {
        this.verificationResult = verificationResult;
    }

    public void setVerificationResultId(int verificationResultId) {
        this.verificationResultId = verificationResultId;
    }

    /**
     * One product from the products array: its ids, names, model number and two image paths, kept
     * as received. It implements Parcelable so it can be written to an Android Parcel and read
     * back from one.
     */
    public static class ResultEntity implements Parcelable {
        @Expose
        @SerializedName("product_id")
        private int productId;

        @Expose
        @SerializedName("product_name")
        private String productName;

        @Expose
        @SerializedName("brand_id")
        private int brandId;

        @Expose
        @SerializedName("brand_name")
        private String brandName;

        @Expose
        @SerializedName("model_number")
        private String modelNo;

        @Expose
        @SerializedName("thumbnail")
        private String thumbnailPath;

        @Expose
        @SerializedName("image_path")
        private String imagePath;

        /**
         * Reads in exactly the order writeToParcel writes: int, String, int, String, String,
         * String, String. Adding or reordering a field means changing both methods together, or every
         * later read picks up the wrong value.
         */
        public ResultEntity(Parcel source) {
            productId = source.readInt();
            productName = source.readString();
            brandId = source.readInt();
            brandName = source.readString();
            modelNo = source.readString();
            thumbnailPath = source.readString();
            imagePath = source.readString();
        }

        /**
         * Returns 0 because no field is a file descriptor, the only special content the Parcelable
         * contract flags.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public int getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getModelNo() {
            return modelNo;
        }

        public int getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setModelNo(String modelNo) {
            this.modelNo = modelNo;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        /**
         * Android looks up this public static field named CREATOR to rebuild objects from a
         * Parcel, so renaming it breaks unparcelling. newArray only allocates an array of the
         * requested size, with every slot null.
         */
        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            @Override
            public ResultEntity createFromParcel(Parcel source) {
                return new ResultEntity(source);
            }

            @Override
            public ResultEntity[] newArray(int size) {
                return new ResultEntity[size];
            }
        };

        /**
         * flags is ignored. writeString accepts null and the matching readString returns null for
         * it, so null names or paths survive a round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(productId);
            dest.writeString(productName);
            dest.writeInt(brandId);
            dest.writeString(brandName);
            dest.writeString(modelNo);
            dest.writeString(thumbnailPath);
            dest.writeString(imagePath);
        }
    }
}
