/*
 * Holds the reply to a verification submission: a numeric status code plus one nested record of
 * the stored verification. That record carries the product codes, location, country, raw request
 * and response JSON with their dates, and the outcome. Getters and setters are the only behaviour,
 * and nothing here validates or converts values. No field carries a mapping annotation, so a
 * reflection-based JSON mapper would have to match the exact field names, underscores included.
 */
package com.app.chkfake.beans.submitverificationbean;

public class SubmitVerificationResponse {

    /**
     * Stays 0 when never set, since an int field cannot be null.
     */
    private int status_code;
    /**
     * Null until a record is set, so callers must check it before reading the nested fields.
     */
    private SubmitResponse result;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public SubmitResponse getResult() {
        return result;
    }

    public void setResult(SubmitResponse result) {
        this.result = result;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SubmitVerificationResponse;
     * code outside must create one as outer.new SubmitResponse().
     */
    public class SubmitResponse{

        private String product_AC_code;
        private String id;
        private String user_id;
        private String product_id;
        private String bar_code;
        private String qr_code;
        /**
         * Coordinates, dates and flags below are all kept as text exactly as received; a caller
         * needing a number must parse it, for example with Double.parseDouble on the latitude.
         */
        private String latitude;
        private String longitude;
        private String country_id;
        /**
         * The request and response JSON are held as plain strings and are not parsed into objects
         * here.
         */
        private String request_json;
        private String request_date;
        private String response_json;
        private String response_date;
        /**
         * Shares its name with the outer result field; inside this class the name refers to this
         * String, while the outer field holds the nested record.
         */
        private String result;
        /**
         * A String, not a boolean, so any check on it compares text.
         */
        private String is_deleted;
        private String final_weight_of_result;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getBar_code() {
            return bar_code;
        }

        public void setBar_code(String bar_code) {
            this.bar_code = bar_code;
        }

        public String getQr_code() {
            return qr_code;
        }

        public void setQr_code(String qr_code) {
            this.qr_code = qr_code;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getCountry_id() {
            return country_id;
        }

        public void setCountry_id(String country_id) {
            this.country_id = country_id;
        }

        public String getRequest_json() {
            return request_json;
        }

        public void setRequest_json(String request_json) {
            this.request_json = request_json;
        }

        public String getRequest_date() {
            return request_date;
        }

        public void setRequest_date(String request_date) {
            this.request_date = request_date;
        }

        public String getResponse_json() {
            return response_json;
        }

        public void setResponse_json(String response_json) {
            this.response_json = response_json;
        }

        public String getResponse_date() {
            return response_date;
        }

        public void setResponse_date(String response_date) {
            this.response_date = response_date;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getIs_deleted() {
            return is_deleted;
        }

        public void setIs_deleted(String is_deleted) {
            this.is_deleted = is_deleted;
        }

        public String getFinal_weight_of_result() {
            return final_weight_of_result;
        }

        public void setFinal_weight_of_result(String final_weight_of_result) {
            this.final_weight_of_result = final_weight_of_result;
        }

        public String getProduct_AC_code() {
            return product_AC_code;
        }

        public void setProduct_AC_code(String product_AC_code) {
            this.product_AC_code = product_AC_code;
        }
    }



}
