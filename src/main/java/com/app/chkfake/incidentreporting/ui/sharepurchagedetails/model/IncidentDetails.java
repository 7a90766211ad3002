/*
 * Holds the fields of one incident report as plain strings that callers fill through the setters.
 * Status starts as "in_progress" and changes only through setStatus, while every other field stays
 * null until it is set.
 */
package com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model;

public class IncidentDetails {

    private String category;
    private String reference;
    private String date;
    private String time;
    private String description;
    /**
     * Any new instance reports this status until setStatus replaces it, even with null.
     */
    private String status = "in_progress";
    private String location;

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public String getReference() {
        return reference;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
