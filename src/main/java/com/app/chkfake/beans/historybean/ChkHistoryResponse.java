/*
 * Models a verification-history reply and moves its entries between Android components. Gson fills
 * the outer object from "status_code" and three parallel arrays, "history", "reported" and
 * "report_later", each made of the same ResultEntity type. ResultEntity can be written to an
 * Android Parcel. writeToParcel emits every field in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, so the two lists have to change
 * together. The getters and setters only read and replace fields.
 */
package com.app.chkfake.beans.historybean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChkHistoryResponse implements Serializable {
    /**
     * Filled from the "history" array. Like the other two lists, it stays null, not empty, when
     * its key is absent.
     */
    @Expose
    @SerializedName("history")
    private ArrayList<ResultEntity> allArray;
    /**
     * Filled from "status_code", or 0 if that key is absent. There is no setter, so only Gson's
     * reflective write sets it.
     */
    @Expose
    @SerializedName("status_code")
    private int success;

    public ArrayList<ResultEntity> getReportedArray() {
        return reportedArray;
    }

    /**
     * Bound to the "reported" array. The getter declared just above returns this same list
     * reference without copying it.
     */
    @Expose
    @SerializedName("reported")
    private ArrayList<ResultEntity> reportedArray;


    /**
     * The outer key "report_later" holds an array here, while inside each entry the same key name
     * is an int flag (flagReportLater). The two bindings stay separate because they sit at
     * different nesting levels.
     */
    @Expose
    @SerializedName("report_later")
    private ArrayList<ResultEntity> reportLaterArray;

    public ArrayList<ResultEntity> getReportLaterArray() {
        return reportLaterArray;
    }

    public void setReportLaterArray(ArrayList<ResultEntity> reportLaterArray) {
        this.reportLaterArray = reportLaterArray;
    }

    public void setReportedArray(ArrayList<ResultEntity> reportedArray) {
        this.reportedArray = reportedArray;
    }

    public ArrayList<ResultEntity> getAllArray() {
        return allArray;
    }

    public void setAllArray(ArrayList<ResultEntity> allArray) {
        this.allArray = allArray;
    }

    public int getSuccess() {
        return success;
    }

    /**
     * One history entry. Ids are ints here, so a missing key gives 0, while names, dates and paths
     * are Strings that stay null when missing.
     */
    public static class ResultEntity implements Parcelable {

        @Expose
        @SerializedName("verification_id")
        private int verificationId;
        /**
         * The JSON key is "ir_id", but the field and its accessors call it incidentId. The key
         * string is what has to match the server's JSON.
         */
        @Expose
        @SerializedName("ir_id")
        private String incidentId;
        @Expose
        @SerializedName("product_id")
        private int productId;
        @Expose
        @SerializedName("product_name")
        private String productName;
        @Expose
        @SerializedName("category_id")
        private int categoryId;

        public String getIncidentId() {
            return incidentId;
        }

        public void setIncidentId(String incidentId) {
            this.incidentId = incidentId;
        }

        @Expose
        @SerializedName("category")
        private String categoryName;
        @Expose
        @SerializedName("model_number")
        private String modelNumber;
        @Expose
        @SerializedName("brand_id")
        private int brandId;
        @Expose
        @SerializedName("brand_name")

        private String brandName;
        @Expose
        @SerializedName("company_name")
        private String companyName;
        @Expose
        @SerializedName("company_id")
        private int companyId;
        @Expose
        @SerializedName("country_id")
        private String countryId;
        @Expose
        @SerializedName("report_time")
        private String reportTime;
        @Expose
        @SerializedName("report_type")
        private String reportType;
        /**
         * No annotation, so Gson reads it from a key literally named "result". It is still carried
         * through the parcel like the annotated fields.
         */
        private int result;
        @Expose
        @SerializedName("image_path")
        private String productImagePath;
        @Expose
        @SerializedName("thumbnail")
        private String productThumbnail;
        /**
         * Dates are kept as the raw strings the server sends, and no parsing or time zone handling
         * takes place in this class.
         */
        @Expose
        @SerializedName("request_date")
        private String requestDate;
        @Expose
        @SerializedName("response_date")
        private String responseDate;
        /**
         * These flags are ints read from the JSON, and the class does not limit them to 0 or 1.
         */
        @Expose
        @SerializedName("is_favorite")
        private int isFavorite;
        @Expose
        @SerializedName("reporting_available")
        private int isReportingAvailable;
        @Expose
        @SerializedName("is_reported")
        private int isReported;
        @Expose
        @SerializedName("report_later")
        private int flagReportLater;
        @Expose
        @SerializedName("is_location_reported")
        private int isLocationReported;

        /**
         * Keeps a no-argument constructor, because declaring the Parcel constructor removes the
         * one Java would otherwise supply. Gson uses it when it is present.
         */
        public ResultEntity() {
        }

        /**
         * Rebuilds an entry by reading fields in exactly the order writeToParcel writes them: int,
         * String, int, String and so on. A Parcel carries no field names, so reading in another
         * order or count would put values into the wrong fields or misread the rest of the stream.
         */
        public ResultEntity(Parcel in) {
            verificationId = in.readInt();
            incidentId = in.readString();
            productId = in.readInt();
            productName = in.readString();
            categoryId = in.readInt();
            categoryName = in.readString();
            modelNumber = in.readString();
            brandId = in.readInt();
            brandName = in.readString();
            companyName = in.readString();
            companyId = in.readInt();
            countryId = in.readString();
            result = in.readInt();
            productImagePath = in.readString();
            productThumbnail = in.readString();
            requestDate = in.readString();
            responseDate = in.readString();
            isFavorite = in.readInt();
            isReportingAvailable = in.readInt();
            isReported = in.readInt();
            flagReportLater = in.readInt();
            isLocationReported = in.readInt();
            // reportTime and reportType sit last in both methods. A new field can go anywhere, as
            // long as it takes the same position in both.
            reportTime= in.readString();
            reportType= in.readString();
        }

        /**
         * Android looks up this static CREATOR field to unparcel the type. createFromParcel
         * delegates to the Parcel constructor, and newArray returns an array of nulls of the
         * requested size.
         */
        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            @Override
            public ResultEntity createFromParcel(Parcel in) {
                return new ResultEntity(in);
            }

            @Override
            public ResultEntity[] newArray(int size) {
                return new ResultEntity[size];
            }
        };

        public int getVerificationId() {
            return verificationId;
        }

        public void setVerificationId(int verificationId) {
            this.verificationId = verificationId;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getModelNumber() {
            return modelNumber;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public int getCompanyId() {
            return companyId;
        }

        public void setCompanyId(int companyId) {
            this.companyId = companyId;
        }

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }


        public String getReportTime() {
            return reportTime;
        }

        public void setReportTime(String reportTime) {
            this.reportTime = reportTime;
        }

        public String getReportType() {
            return reportType;
        }

        public void setReportType(String reportType) {
            this.reportType = reportType;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getProductImagePath() {
            return productImagePath;
        }

        public void setProductImagePath(String productImagePath) {
            this.productImagePath = productImagePath;
        }

        public String getProductThumbnail() {
            return productThumbnail;
        }

        public void setProductThumbnail(String productThumbnail) {
            this.productThumbnail = productThumbnail;
        }

        public String getRequestDate() {
            return requestDate;
        }

        public void setRequestDate(String requestDate) {
            this.requestDate = requestDate;
        }

        public String getResponseDate() {
            return responseDate;
        }

        public void setResponseDate(String responseDate) {
            this.responseDate = responseDate;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }

        public int getIsReportingAvailable() {
            return isReportingAvailable;
        }

        public void setIsReportingAvailable(int isReportingAvailable) {
            this.isReportingAvailable = isReportingAvailable;
        }

        public int getIsReported() {
            return isReported;
        }

        public void setIsReported(int isReported) {
            this.isReported = isReported;
        }

        /**
         * Returns the per-entry report_later flag, not the outer list bound to the same key.
         */
        public int getFlagReportLater() {
            return flagReportLater;
        }

        public void setFlagReportLater(int flagReportLater) {
            this.flagReportLater = flagReportLater;
        }

        public int getIsLocationReported() {
            return isLocationReported;
        }

        public void setIsLocationReported(int isLocationReported) {
            this.isLocationReported = isLocationReported;
        }

        @Override
        public int describeContents() {
            // A value of 0 means no special contents, such as file descriptors, are flattened into
            // the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes each field in a fixed sequence. writeString and readString handle null, so
            // null names or dates survive the round trip, while ints always travel as their value.
            dest.writeInt(verificationId);
            dest.writeString(incidentId);
            dest.writeInt(productId);
            dest.writeString(productName);
            dest.writeInt(categoryId);
            dest.writeString(categoryName);
            dest.writeString(modelNumber);
            dest.writeInt(brandId);
            dest.writeString(brandName);
            dest.writeString(companyName);
            dest.writeInt(companyId);
            dest.writeString(countryId);
            dest.writeInt(result);
            dest.writeString(productImagePath);
            dest.writeString(productThumbnail);
            dest.writeString(requestDate);
            dest.writeString(responseDate);
            dest.writeInt(isFavorite);
            dest.writeInt(isReportingAvailable);
            dest.writeInt(isReported);
            dest.writeInt(flagReportLater);
            dest.writeInt(isLocationReported);
            dest.writeString(reportTime);
            dest.writeString(reportType);
        }
    }

}
