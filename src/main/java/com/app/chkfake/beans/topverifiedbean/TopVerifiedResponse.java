/*
 * Models the top-verified products reply: a status code, a message and a list of products read
 * from the products key. Each product is Parcelable, so it can travel inside an Intent or Bundle.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel is read back by position, not by name.
 */
package com.app.chkfake.beans.topverifiedbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopVerifiedResponse {

    @Expose @SerializedName("status_code")
    private int success;
    private String message;
    /**
     * The JSON key is products, while the Java name is result.
     */
    @Expose @SerializedName("products")
    private ArrayList<ResultEntity> result;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    /**
     * Static nested class, so entries exist without an outer response object.
     */
    public static class ResultEntity implements Parcelable{
        @Expose @SerializedName("product_id")
        private int productId;
        @Expose @SerializedName("product_name")
        private String productName;
        @Expose @SerializedName("brand_id")
        private int brandId;
        @Expose @SerializedName("brand_name")
        private String brandName;
        @Expose @SerializedName("image_path")
        private String imagePath;
        @Expose @SerializedName("model_number")
        private String modelNo;
        /**
         * Has no mapping annotation and is never written to a Parcel, so an entry rebuilt from a
         * Parcel has sequence 0 whatever it held before.
         */
        private int sequence;
        @Expose @SerializedName("thumbnail")
        private String thumbnailPath;

        /**
         * Lets an entry be built empty and then filled through the setters.
         */
        public ResultEntity(){

        }

        /**
         * Reads seven values in exactly the order writeToParcel writes them: an int, a string, an
         * int, then four strings. Reading one out of turn would shift every later value.
         */
        public ResultEntity(Parcel in) {
            productId = in.readInt();
            productName = in.readString();
            brandId = in.readInt();
            brandName = in.readString();
            imagePath = in.readString();
            modelNo = in.readString();
            thumbnailPath = in.readString();
        }

        /**
         * Android looks up this static CREATOR field to rebuild entries from a Parcel, and
         * createFromParcel delegates to the Parcel constructor.
         */
        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            @Override
            public ResultEntity createFromParcel(Parcel in) {
                return new ResultEntity(in);
            }

            // Only allocates an array of nulls of the given size; for example, size 3 gives three
            // null slots.
            @Override
            public ResultEntity[] newArray(int size) {
                return new ResultEntity[size];
            }
        };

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

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getModelNo() {
            return modelNo;
        }

        public void setModelNo(String modelNo) {
            this.modelNo = modelNo;
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This write order is the contract with the Parcel constructor, so a new field must be
            // added at the same position in both.
            parcel.writeInt(productId);
            parcel.writeString(productName);
            parcel.writeInt(brandId);
            parcel.writeString(brandName);
            parcel.writeString(imagePath);
            parcel.writeString(modelNo);
            parcel.writeString(thumbnailPath);
        }
    }
}
