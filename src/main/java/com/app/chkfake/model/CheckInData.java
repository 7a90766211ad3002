/*
 * Mutable holder for one check-in record, covering product, user, timing, venue, shop and scoring
 * details. Values are written through setters and read through getters, with no validation. Any
 * field never set keeps Java's default: null for references, 0 for int and false for boolean.
 */
package com.app.chkfake.model;

public class CheckInData {

    private String productName;
    private String imageUrl;
    private String userName;
    private String date;
    private String venue;
    private String message;
    private String note;
    /**
     * A plain int, so the status reads as 0 until setCheckInStatus is called.
     */
    private int CheckInStatus;
    /**
     * An Integer rather than an int, so null can mean that no points were set, unlike the int
     * status field.
     */
    private Integer points;
    private String reference;

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    private int attempts;
    private String time;
    private ShopInfo shop;
    private String qrCode;

    public void setNote(String note) {
        this.note = note;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    /**
     * Package-private and false until setCheckedIn is called.
     */
    boolean checkedIn;

    public String getTitle() {
        return productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public String getVenue() {
        return venue;
    }

    public String getMessage() {
        return message;
    }

    public ShopInfo getShop() {
        return shop;
    }

    public Integer getPoints() {
        return points;
    }

    public String getReference() {
        return reference;
    }

    public int getCheckInStatus() {
        return CheckInStatus;
    }

    public String getTime() {
        return time;
    }

    public String getNote() {
        return note;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    /**
     * The title is kept in the productName field, so getTitle and setTitle read and write the same
     * value.
     */
    public void setTitle(String title) {
        this.productName = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setCheckInStatus(int checkInStatus) {
        CheckInStatus = checkInStatus;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setQrCode(String qrCodeText) {
        this.qrCode=qrCodeText;
    }
}
