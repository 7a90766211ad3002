/*
 * Maps a rating reply: a status from "status_code" plus a message and a list of strings. Because
 * message and result lack @Expose, they are read from keys of the same name only when Gson is not
 * limited to exposed fields.
 */
package com.app.chkfake.beans.ratingbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RatingResponse {

	@Expose
	@SerializedName("status_code")
	private int success;
	private String message;
	private ArrayList<String> result;

	public String getMessage() {
		return message;
	}

	public ArrayList<String> getResult() {
		return result;
	}

	public int getSuccess() {
		return success;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setResult(final ArrayList<String> result) {
		this.result = result;
	}

	public void setSuccess(final int success) {
		this.success = success;
	}

}
