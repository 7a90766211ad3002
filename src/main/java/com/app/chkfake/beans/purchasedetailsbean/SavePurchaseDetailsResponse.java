/*
 * Maps the reply that follows saving purchase details: a status under "status_code" plus two
 * lists, one of comment records and one of image records. Every record points back to its incident
 * report through "ir_id" and carries create, modify and delete times and an is_deleted value. Gson
 * builds the ArrayLists and the nested entities by reflection, using the @SerializedName keys. The
 * two entity types share most of their fields. The comment entity returns its own id and tag
 * through getters named getImageId and getImageTag, while its setters use comment names.
 */
package com.app.chkfake.beans.purchasedetailsbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SavePurchaseDetailsResponse {

	/**
	 * Left at 0 when "status_code" is absent.
	 */
	@Expose
	@SerializedName("status_code")
	private int success;
	/**
	 * Null when the key is absent and empty when it is sent as []. Callers need to handle both
	 * cases before iterating.
	 */
	@Expose
	@SerializedName("comments")
	private ArrayList<CommentEntity> comments;
	@Expose
	@SerializedName("images")
	private ArrayList<ImageEntity> images;

	public ArrayList<CommentEntity> getComments() {
		return comments;
	}

	public ArrayList<ImageEntity> getImages() {
		return images;
	}

	public int getSuccess() {
		return success;
	}

	public void setComments(final ArrayList<CommentEntity> comments) {
		this.comments = comments;
	}

	public void setImages(final ArrayList<ImageEntity> images) {
		this.images = images;
	}

	public void setSuccess(final int success) {
		this.success = success;
	}

	/**
	 * One comment attached to an incident report. Its fields mirror ImageEntity, with comment text
	 * in place of an image URL.
	 */
	public static class CommentEntity {

		@Expose
		@SerializedName("id")
		private int commentId;
		@Expose
		@SerializedName("comment")
		private String comment;
		@Expose
		@SerializedName("create_time")
		private long createTime;
		/**
		 * Deleted records are not filtered out here; is_deleted and delete_time are passed through
		 * exactly as received.
		 */
		@Expose
		@SerializedName("delete_time")
		private long deleteTime;
		@Expose
		@SerializedName("ir_id")
		private int incidentReportId;
		@Expose
		@SerializedName("is_deleted")
		private int isDeleted;
		@Expose
		@SerializedName("modified_time")
		private long modifiedTime;
		@Expose
		@SerializedName("tag")
		private String commentTag;

		public String getComment() {
			return comment;
		}

		public long getCreateTime() {
			return createTime;
		}

		public long getDeleteTime() {
			return deleteTime;
		}

		/**
		 * Returns commentId, read from the JSON "id"; the matching setter is setCommentId.
		 */
		public int getImageId() {
			return commentId;
		}

		/**
		 * Returns commentTag, read from the JSON "tag"; the matching setter is setCommentTag.
		 */
		public String getImageTag() {
			return commentTag;
		}

		public int getIncidentReportId() {
			return incidentReportId;
		}

		public int getIsDeleted() {
			return isDeleted;
		}

		public long getModifiedTime() {
			return modifiedTime;
		}

		public void setComment(final String comment) {
			this.comment = comment;
		}

		public void setCommentId(final int commentId) {
			this.commentId = commentId;
		}

		public void setCommentTag(final String commentTag) {
			this.commentTag = commentTag;
		}

		public void setCreateTime(final long createTime) {
			this.createTime = createTime;
		}

		public void setDeleteTime(final long deleteTime) {
			this.deleteTime = deleteTime;
		}

		public void setIncidentReportId(final int incidentReportId) {
			this.incidentReportId = incidentReportId;
		}

		public void setIsDeleted(final int isDeleted) {
			this.isDeleted = isDeleted;
		}

		public void setModifiedTime(final long modifiedTime) {
			this.modifiedTime = modifiedTime;
		}

	}

	/**
	 * One image attached to an incident report. Its URL is stored as the string received, without
	 * being resolved or checked.
	 */
	public static class ImageEntity {

		@Expose
		@SerializedName("create_time")
		private long createTime;
		@Expose
		@SerializedName("delete_time")
		private long deleteTime;
		/**
		 * The JSON "id" of the image record itself, as distinct from incidentReportId, which comes
		 * from "ir_id".
		 */
		@Expose
		@SerializedName("id")
		private int imageId;
		@Expose
		@SerializedName("tag")
		private String imageTag;
		@Expose
		@SerializedName("image_url")
		private String imageUrl;
		@Expose
		@SerializedName("ir_id")
		private int incidentReportId;
		@Expose
		@SerializedName("is_deleted")
		private int isDeleted;
		@Expose
		@SerializedName("modified_time")
		private long modifiedTime;

		public long getCreateTime() {
			return createTime;
		}

		public long getDeleteTime() {
			return deleteTime;
		}

		public int getImageId() {
			return imageId;
		}

		public String getImageTag() {
			return imageTag;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public int getIncidentReportId() {
			return incidentReportId;
		}

		public int getIsDeleted() {
			return isDeleted;
		}

		public long getModifiedTime() {
			return modifiedTime;
		}

		public void setCreateTime(final long createTime) {
			this.createTime = createTime;
		}

		public void setDeleteTime(final long deleteTime) {
			this.deleteTime = deleteTime;
		}

		public void setImageId(final int imageId) {
			this.imageId = imageId;
		}

		public void setImageTag(final String imageTag) {
			this.imageTag = imageTag;
		}

		public void setImageUrl(final String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setIncidentReportId(final int incidentReportId) {
			this.incidentReportId = incidentReportId;
		}

		public void setIsDeleted(final int isDeleted) {
			this.isDeleted = isDeleted;
		}

		public void setModifiedTime(final long modifiedTime) {
			this.modifiedTime = modifiedTime;
		}

	}
}
