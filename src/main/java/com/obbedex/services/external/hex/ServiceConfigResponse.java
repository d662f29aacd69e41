/*
 * Data shape of the service-config reply: a config block with feedback, contacts and an event
 * report interval in seconds, plus a top-level online interval. All fields are mapped from the
 * serialized JSON names shown.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class ServiceConfigResponse extends BaseResponse {

    @Expose2
    @SerializedName2("config")
    public ConfigInfo config;

    /**
     * The loader stores this per uid without conversion. When the key is absent from the JSON it
     * stays 0.
     */
    @Expose2
    @SerializedName2("online_interval")
    public int onlineInterval;

    public static class ConfigInfo implements Serializable {
        @Expose2
        @SerializedName2("feedback")
        public FeedbackInfo feedback;

        @Expose2
        @SerializedName2("contacts")
        public String contacts;

        @Expose2
        @SerializedName2("event_report_interval")
        public int eventReportInterval;
    }

    public static class FeedbackInfo implements Serializable {
        @Expose2
        @SerializedName2("type")
        public String type;

        @Expose2
        @SerializedName2("content")
        public String content;
    }

}
