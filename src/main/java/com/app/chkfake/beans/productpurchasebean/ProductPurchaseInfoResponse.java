/*
 * Maps one purchase report reply from JSON onto Java objects through Gson. The outer object holds
 * a numeric status read from "status_code" and the report object read from "incident_report". The
 * nested ResultEntity carries the report's address, buying mode, store and retailer names, ids and
 * two timestamps. Gson sets fields by reflection without calling accessors, so each JSON key comes
 * from @SerializedName, or from the field's own name where none is given. The setters let code
 * build or adjust the same shape by hand.
 */
package com.app.chkfake.beans.productpurchasebean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductPurchaseInfoResponse {

	/**
	 * The status is stored in a field called success although its key is "status_code"; if the key
	 * is missing the value stays 0.
	 */
	@Expose
	@SerializedName("status_code")
	private int success;
	private String message;
	/**
	 * Stays null when the reply has no "incident_report" object, so callers must check it before
	 * reading report fields.
	 */
	@Expose
	@SerializedName("incident_report")
	private ResultEntity result;

	public String getMessage() {
		return message;
	}

	public ResultEntity getResult() {
		return result;
	}

	public int getSuccess() {
		return success;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setResult(final ResultEntity result) {
		this.result = result;
	}

	public void setSuccess(final int success) {
		this.success = success;
	}

	public static class ResultEntity {

		@Expose
		@SerializedName("address_text")
		private String address;
		@Expose
		@SerializedName("address_by")
		private String addressBy;
		@Expose
		@SerializedName("buying_mode")
		private String buyingMode;
		/**
		 * Both timestamps are kept as the raw long values the server sends, and no unit conversion
		 * happens in this class.
		 */
		@Expose
		@SerializedName("create_time")
		private long createTime;
		/**
		 * The JSON key "id" lands here, so the report's id is read through getIncidentReportId.
		 */
		@Expose
		@SerializedName("id")
		private int incidentReportId;
		/**
		 * Latitude and longitude carry neither annotation, so they bind to the keys "latitude" and
		 * "longitude" only when Gson is not limited to exposed fields; otherwise they stay 0.0.
		 */
		private double latitude;
		private double longitude;
		@Expose
		@SerializedName("modified_time")
		private long modifiedTime;
		@Expose
		@SerializedName("other_modes")
		private String otherModes;
		@Expose
		@SerializedName("other_modes_reason")
		private String otherModesReason;
		/**
		 * Kept as the raw int from the server; nothing here turns it into a boolean.
		 */
		@Expose
		@SerializedName("reported_in_store")
		private int reportedInStore;
		@Expose
		@SerializedName("retailer_name")
		private String retailerName;
		@Expose
		@SerializedName("store_name")
		private String storeName;
		@Expose
		@SerializedName("verification_id")
		private int verificationId;

		public String getAddress() {
			return address;
		}

		public String getAddressBy() {
			return addressBy;
		}

		public String getBuyingMode() {
			return buyingMode;
		}

		public long getCreateTime() {
			return createTime;
		}

		public int getIncidentReportId() {
			return incidentReportId;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public long getModifiedTime() {
			return modifiedTime;
		}

		public String getOtherModes() {
			return otherModes;
		}

		public String getOtherModesReason() {
			return otherModesReason;
		}

		public int getReportedInStore() {
			return reportedInStore;
		}

		public String getRetailerName() {
			return retailerName;
		}

		public String getStoreName() {
			return storeName;
		}

		public int getVerificationId() {
			return verificationId;
		}

		public void setAddress(final String address) {
			this.address = address;
		}

		public void setAddressBy(final String addressBy) {
			this.addressBy = addressBy;
		}

		public void setBuyingMode(final String buyingMode) {
			this.buyingMode = buyingMode;
		}

		public void setCreateTime(final long createTime) {
			this.createTime = createTime;
		}

		public void setIncidentReportId(final int incidentReportId) {
			this.incidentReportId = incidentReportId;
		}

		/**
		 * Takes a boxed Double that is unboxed into a primitive field, so passing null throws
		 * NullPointerException; setLongitude behaves the same way.
		 */
		public void setLatitude(final Double latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(final Double longitude) {
			this.longitude = longitude;
		}

		public void setModifiedTime(final long modifiedTime) {
			this.modifiedTime = modifiedTime;
		}

		public void setOtherModes(final String otherModes) {
			this.otherModes = otherModes;
		}

		public void setOtherModesReason(final String otherModesReason) {
			this.otherModesReason = otherModesReason;
		}

		public void setReportedInStore(final int reportedInStore) {
			this.reportedInStore = reportedInStore;
		}

		public void setRetailerName(final String retailerName) {
			this.retailerName = retailerName;
		}

		public void setStoreName(final String storeName) {
			this.storeName = storeName;
		}

		public void setVerificationId(final int verificationId) {
			this.verificationId = verificationId;
		}

	}
}
