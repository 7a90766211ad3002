/*
 * Maps a reporting-details reply. Most field names are spelled exactly like their JSON keys, so
 * Gson binds them with no @SerializedName; only "status_code" is renamed. The tree runs from the
 * response to a list of MetaResponse file entries and to a PurchaseInfo, which holds the buying
 * mode, store, retailer and ids and nests a Place address record. Gson sets all these fields by
 * reflection. The accessors on the outer class, on PurchaseInfo and on Place are private, so code
 * outside each class cannot read values through them.
 */
package com.app.chkfake.beans.reportingdetailsbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportingDetailsResponse {
	private String message;

	/**
	 * Renaming this field, or any other unannotated field here, changes the JSON key it is read
	 * from.
	 */
	private ArrayList<MetaResponse> purchase_details;


	/**
	 * Stays null when the reply has no "purchase_info" object.
	 */
	private PurchaseInfo purchase_info;

	@Expose
	@SerializedName("status_code")
	private int success;

	private String getMessage() {
		return message;
	}

	private List<MetaResponse> getPurchaseDetails() {
		return this.purchase_details;
	}

	private PurchaseInfo getPurchaseInfo() {
		return this.purchase_info;
	}

	private int getSuccess() {
		return success;
	}

	private void setMessage(final String message) {
		this.message = message;
	}

	private void setSuccess(final int success) {
		this.success = success;
	}

	public static class MetaResponse {

		/**
		 * Both fields bind by their literal snake_case names, and the public accessor names keep
		 * the underscore.
		 */
		private int file_id;

		private String path;

		public int getFile_id() {
			return this.file_id;
		}

		public String getPath() {
			return this.path;
		}

		public void setFile_id(final int file_id) {
			this.file_id = file_id;
		}

		public void setPath(final String path) {
			this.path = path;
		}

	}

	public static class PurchaseInfo {
		private String buying_mode;
		private int id;
		private String other_modes;
		private String other_modes_reason;
		/**
		 * The nested "place" object and the separate "place_id" number are both kept, and nothing
		 * here checks that they agree.
		 */
		private Place place;

		private int place_id;
		private int reported_in_store;
		private String retailer_name;

		/**
		 * An int that is separate from Place.state, which is a String under the same key inside
		 * the nested object.
		 */
		private int state;

		private String store_name;
		private int verification_id;

		private String getBuyingMode() {
			return this.buying_mode;
		}

		private int getId() {
			return this.id;
		}

		private String getOtherModes() {
			return this.other_modes;
		}

		private String getOtherModesReason() {
			return this.other_modes_reason;
		}

		private Place getPlace() {
			return this.place;
		}

		private int getPlaceId() {
			return this.place_id;
		}

		private int getReportedInStore() {
			return this.reported_in_store;
		}

		private String getRetailerName() {
			return this.retailer_name;
		}

		private int getState() {
			return this.state;
		}

		private String getStoreName() {
			return this.store_name;
		}

		private int getVerificationId() {
			return this.verification_id;
		}

		public static class Place {
			private String address_by;
			private String city;
			private String city_state_pin;
			private String country;
			private String country_code;
			/**
			 * Held as a String, unlike the long timestamps in the other beans, so Gson stores a
			 * numeric value as its text.
			 */
			private String create_time;
			private String district;
			private String full_address;
			private int id;
			/**
			 * Stays 0.0 when the key is absent, and so does longitude, so a missing coordinate
			 * cannot be told apart from a real zero.
			 */
			private double latitude;
			private String locality;
			private double longitude;
			private String pin;
			private String state;
			private String store_name;
			private String street_address;

			private String getAddressBy() {
				return this.address_by;
			}

			private String getCity() {
				return this.city;
			}

			private String getCityStatePin() {
				return this.city_state_pin;
			}

			private String getCountry() {
				return this.country;
			}

			private String getCountry_code() {
				return this.country_code;
			}

			private String getCreate_time() {
				return this.create_time;
			}

			private String getDistrict() {
				return this.district;
			}

			private String getFullAddress() {
				return this.full_address;
			}

			private int getId() {
				return this.id;
			}

			private double getLatitude() {
				return this.latitude;
			}

			private String getLocality() {
				return this.locality;
			}

			private double getLongitude() {
				return this.longitude;
			}

			private String getPin() {
				return this.pin;
			}

			private String getState() {
				return this.state;
			}

			private String getStoreName() {
				return this.store_name;
			}

			private String getStreetAddress() {
				return this.street_address;
			}
		}
	}
}
