/*
 * Maps a reply that lists brands: a status from "status_code" and a "brands" array parsed into
 * ResultEntity items. Each item holds a brand id, a name and an icon path. Gson fills them by
 * reflection through the @SerializedName keys.
 */
package com.app.chkfake.beans.recentlyaddedbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecentlyAddedResponse {

	@Expose
	@SerializedName("status_code")
	private int success;
	private String message;
	/**
	 * Items keep the order of the JSON array; the list is null when "brands" is missing.
	 */
	@Expose
	@SerializedName("brands")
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

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setResult(final ArrayList<ResultEntity> result) {
		this.result = result;
	}

	public void setSuccess(final int success) {
		this.success = success;
	}

	public static class ResultEntity {
		@Expose
		@SerializedName("brand_id")
		private int brandId;
		@Expose
		@SerializedName("brand_icon_path")
		private String brandImagePath;
		@Expose
		@SerializedName("brand_name")
		private String brandName;
		/**
		 * Has no annotations, so it is read from a "sequence" key only under an unrestricted Gson.
		 * Otherwise it stays 0 until setSequence is called.
		 */
		private int sequence;

		public int getBrandId() {
			return brandId;
		}

		public String getBrandImagePath() {
			return brandImagePath;
		}

		public String getBrandName() {
			return brandName;
		}

		public int getSequence() {
			return sequence;
		}

		public void setBrandId(final int brandId) {
			this.brandId = brandId;
		}

		public void setBrandImagePath(final String brandImagePath) {
			this.brandImagePath = brandImagePath;
		}

		public void setBrandName(final String brandName) {
			this.brandName = brandName;
		}

		public void setSequence(final int sequence) {
			this.sequence = sequence;
		}

	}
}
