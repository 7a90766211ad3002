/*
 * Models a detection reply read by Gson. Top-level request details and a processing time wrap a
 * "data" object. That object holds a batch result, a list of detections with their placements,
 * media size, a session id and a status. The outer types have getters and no setters, so instances
 * are filled by deserialization rather than by hand. Nested types are inner, not static, classes,
 * and fields without @SerializedName bind to keys spelled like the field.
 */
package com.app.chkfake.beans.dlrvalidatedetectbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DlrValidateDetectResponse  {

    /**
     * dataRootName, method and requestURI have no annotations, so they bind to keys of the same
     * names. Each stays null if its key is missing.
     */
    private String dataRootName;

    private String method;

    /**
     * Time for the whole reply. ResultEntity has its own processTime of the same type, read from a
     * "processTime" key inside "data".
     */
    @SerializedName("processTime")
    @Expose
    private ProcessTime processTime;

    private String requestURI;

    /**
     * Body of the reply, taken from "data". It is null when that key is missing, so callers of
     * getResultEntity must check it before reading the batch or detections.
     */
    @SerializedName("data")
    @Expose
    private ResultEntity resultEntity;


    public String getDataRootName() {
        return dataRootName;
    }

    public String getMethod() {
        return method;
    }

    public ProcessTime getProcessTime() {
        return processTime;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public ResultEntity getResultEntity() {
        return resultEntity;
    }

    /**
     * time only has meaning together with unit, since no unit is fixed in code.
     */
    public class ProcessTime {

        private float time;

        private String unit;

        public float getTime() {
            return time;
        }

        public String getUnit() {
            return unit;
        }
    }

    public class ResultEntity {

        @SerializedName("batch")
        @Expose
        private Batch batch;
        @SerializedName("detections")
        @Expose
        private ArrayList<Detections> detections;
        @SerializedName("mediaInfo")
        @Expose
        private MediaInfo mediaInfo;
        private ProcessTime processTime;
        private String sessionId;
        /**
         * Stays 0 if "status" is absent, so a 0 here may just mean the key was missing.
         */
        private int status;

        public Batch getBatch() {
            return batch;
        }

        public ArrayList<Detections> getDetections() {
            return detections;
        }

        public ProcessTime getProcessTime() {
            return processTime;
        }

        public String getSessionId() {
            return sessionId;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Batch-level result: "confidence" fills batchConfidence, "id" fills batchId, and
         * "visualClass" fills a nested id and name pair.
         */
        public class Batch {

            @SerializedName("confidence")
            @Expose
            private float batchConfidence;
            @SerializedName("id")
            @Expose
            private String batchId;
            @SerializedName("visualClass")
            @Expose
            private VisualClass visualClass;

            public float getBatchConfidence() {
                return batchConfidence;
            }

            public String getBatchId() {
                return batchId;
            }

            public VisualClass getVisualClass() {
                return visualClass;
            }

            /**
             * Plain id and name pair, both bound by field name. If a key is missing, id stays 0
             * and name stays null.
             */
            public class VisualClass {

                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }

        /**
         * One entry of the "detections" array. When a key is absent, its numeric fields stay 0 and
         * its arrays and strings stay null.
         */
        public class Detections {

            private double area;
            private double areaPercentage;
            /**
             * confidence is a float while confidenceALE is kept as a String, so comparing the two
             * requires parsing the string.
             */
            private float confidence;
            private String confidenceALE;

            /**
             * "id" fills detectionId. The getters for area, name, size, icon and the arrays below
             * are private, so outside code reads only detectionId and placements.
             */
            @SerializedName("id")
            @Expose
            private int detectionId;

            private String name;
            @SerializedName("placements")
            @Expose
            private ArrayList<Placement> placements;
            private String size;

            /**
             * Both arrays are read from JSON number arrays of any length. The code fixes no size
             * or element order for coordinates or validationFlags.
             */
            private double[] coordinates;
            private double[] validationFlags;

            private String iconUrl;

            private double getArea() {
                return area;
            }

            private double getAreaPercentage() {
                return areaPercentage;
            }

            private String getConfidenceALE() {
                return confidenceALE;
            }

            private double[] getCoordinates() {
                return coordinates;
            }

            private String getIconUrl() {
                return iconUrl;
            }

            private String getName() {
                return name;
            }

            private String getSize() {
                return size;
            }

            private double[] getValidationFlags() {
                return validationFlags;
            }

            public int getDetectionId() {
                return detectionId;
            }

            public ArrayList<Placement> getPlacements() {
                return placements;
            }

            /**
             * One placement of a detection: "id" fills placementId, while confidence and name bind
             * by field name.
             */
            public class Placement {

                private float confidence;
                private String name;

                @SerializedName("id")
                @Expose
                private int placementId;

                public float getConfidence() {
                    return confidence;
                }

                public String getName() {
                    return name;
                }

                public int getPlacementId() {
                    return placementId;
                }
            }

        }

        /**
         * Width and height bound by field name from "mediaInfo". Both stay 0 when absent.
         */
        public class MediaInfo {

            private int height;
            private int width;
        }

    }
}
