/*
 * Holds a Gson-parsed reply that pairs an integer "status_code" with a "data" object. That object
 * carries four strings: a container name, the "sas" value, a file name and a name. Callers reach
 * them through getResultEntity, which returns null when "data" is absent.
 */
package com.app.chkfake.beans.cyphemeuploadtokenbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CyphemeUploadTokenResponse {

    @SerializedName("data")
    @Expose
    private ResultEntity resultEntity;
    /**
     * Named success but holds "status_code". If the key is missing it stays 0.
     */
    @SerializedName("status_code")
    @Expose
    private int success;

    public ResultEntity getResultEntity() {
        return resultEntity;
    }

    public int getSuccess() {
        return success;
    }

    public void setResultEntity(ResultEntity resultEntity) {
        this.resultEntity = resultEntity;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * Static nested, so Gson can instantiate it on its own. Each field is copied as given from its
     * JSON key, and nothing here checks it.
     */
    public static class ResultEntity {

        @SerializedName("container")
        @Expose
        private String containerName;
        @SerializedName("sas")
        @Expose
        private String containerSAS;
        @SerializedName("filename")
        @Expose
        private String filename;
        @SerializedName("name")
        @Expose
        private String name;

        public String getContainerName() {
            return containerName;
        }

        public String getContainerSAS() {
            return containerSAS;
        }

        public String getFilename() {
            return filename;
        }

        public String getName() {
            return name;
        }

        public void setContainerName(String containerName) {
            this.containerName = containerName;
        }

        public void setContainerSAS(String containerSAS) {
            this.containerSAS = containerSAS;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
