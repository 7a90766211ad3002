/*
 * Holds the user's group and company details from the "user_group_info" object of a login reply.
 * It carries the company id, name and logo path, the group code and description, the user's
 * relationship to the company, and a location flag. Every field is annotated, so each one is read
 * from its @SerializedName key whether or not Gson requires @Expose. Callers get an instance
 * through LoginResponse.getUserGroupResult, which is null when the reply lacks that object.
 */
package com.app.chkfake.beans.loginbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserGroupResult {
    @Expose
    @SerializedName("company_id")
    private int companyId;
    @Expose
    @SerializedName("company_logo_path")
    private String companyLogoPath;
    @Expose
    @SerializedName("company_name")
    private String companyName;
    @Expose
    @SerializedName("loc_on_start_chk")
    private int locRequired;
    @Expose
    @SerializedName("rel_with_company")
    private String relationshipWithCompany;
    @Expose
    @SerializedName("ug_code")
    private String ugCode;
    @Expose
    @SerializedName("ug_description")
    private String ugDescription;
    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("user_name")
    private String userName;

    public int getCompanyId() {
        return this.companyId;
    }

    public String getCompanyLogoPath() {
        return this.companyLogoPath;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public int getLocRequired() {
        return this.locRequired;
    }

    public String getRelationshipWithCompany() {
        return this.relationshipWithCompany;
    }

    public String getUgCode() {
        return this.ugCode;
    }

    public String getUgDescription() {
        return this.ugDescription;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyLogoPath(String companyLogoPath) {
        this.companyLogoPath = companyLogoPath;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setLocRequired(int locRequired) {
        this.locRequired = locRequired;
    }

    public void setRelationshipWithCompany(String relationshipWithCompany) {
        this.relationshipWithCompany = relationshipWithCompany;
    }

    public void setUgCode(String ugCode) {
        this.ugCode = ugCode;
    }

    public void setUgDescription(String ugDescription) {
        this.ugDescription = ugDescription;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
