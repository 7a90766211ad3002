/*
 * Maps a JSON reply listing online retailers, through Gson's annotations, into a status code, a
 * message and a list of ResultEntity rows. Each row carries a retailer id and a name and
 * implements Parcelable, so single rows can be passed between Android components; the outer
 * response is not parcelable. Rows are parcelled as id then name, and the Parcel constructor must
 * read them in that same order.
 */
package com.app.chkfake.beans.onlineretailersbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OnlineRetailersResponse {
    /**
     * Filled from the JSON key status_code, not from a key named success.
     */
    @SerializedName("status_code")
    @Expose
    private int success;

    private String message;

    @SerializedName("retailers")
    @Expose
    private ArrayList<ResultEntity> result;

    public String getMessage() {
        return message;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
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

    public static class ResultEntity implements Parcelable {
        @SerializedName("id")
        @Expose
        private int retailerId;

        @SerializedName("retailer_name")
        @Expose
        private String retailerName;

        protected ResultEntity(Parcel in) {
            retailerId = in.readInt();
            retailerName = in.readString();
        }

        /**
         * Android uses this creator to rebuild rows, or to allocate typed arrays of them, from a
         * Parcel written by writeToParcel.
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

        public int getRetailerId() {
            return retailerId;
        }

        public String getRetailerName() {
            return retailerName;
        }

        public void setRetailerId(int retailerId) {
            this.retailerId = retailerId;
        }

        public void setRetailerName(String retailerName) {
            this.retailerName = retailerName;
        }

        /**
         * Zero because a row writes no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(retailerId);
            parcel.writeString(retailerName);
        }

    }
}
