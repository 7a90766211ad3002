/*
 * Holds a brand's support contact data, parsed by Gson from the reply and passed between Android
 * components as a Parcelable. It keeps a brand id, a phone number and two int availability flags.
 * BrandId and phoneNumber bind from brand_id and phone_number, while the two flags have no
 * annotations and bind by their snake_case field names. The only constructor reads from a Parcel,
 * so its read order and writeToParcel must stay aligned.
 */
package com.app.chkfake.beans.productdetailbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class represents support details
 */
public class SupportDetails implements Parcelable {

    @SerializedName("brand_id")
    @Expose
    private String brandId;

    private int call_now_available;

    private int call_me_available;

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    /**
     * Reads call_me_available before call_now_available, the reverse of their declaration order,
     * because writeToParcel writes them in that order. Swapping only one side would silently
     * exchange the two flags, since both are ints.
     */
    public SupportDetails(Parcel parcel) {
        brandId = parcel.readString();
        call_me_available = parcel.readInt();
        call_now_available = parcel.readInt();
        phoneNumber = parcel.readString();
    }

    public String getBrandId() {
        return brandId;
    }

    public int getCall_me_available() {
        return call_me_available;
    }

    public int getCall_now_available() {
        return call_now_available;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCall_me_available(int call_me_available) {
        this.call_me_available = call_me_available;
    }

    public void setCall_now_available(int call_now_available) {
        this.call_now_available = call_now_available;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(brandId);
        parcel.writeInt(call_me_available);
        parcel.writeInt(call_now_available);
        parcel.writeString(phoneNumber);
    }

    public static final Creator<SupportDetails> CREATOR = new Creator<SupportDetails>() {
        @Override
        public SupportDetails createFromParcel(Parcel in) {
            return new SupportDetails(in);
        }

        @Override
        public SupportDetails[] newArray(int size) {
            return new SupportDetails[size];
        }
    };

}
