/*
 * Jackson target for the version-check reply; JSON keys are renamed onto fields, and store_update
 * goes through StringToBooleanDeserializer before landing in isMandatoryUpdate.
 */
package com.jallerel.divineapp.api;

import com.welvenix.library.jackson.StringToBooleanDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class UpdateVersion extends TDBaseApiData {
    @JsonProperty("ver")
    public String dataVersion;

    @JsonProperty("store_version")
    public String appVersionNumber;

    /**
     * The update key is read as a long into a field named timestamp.
     */
    @JsonProperty("update")
    public long timestamp;

    @JsonProperty("users")
    public int memberCount;

    @JsonProperty("free")
    public int freeMaxPoint;

    @JsonProperty("store_update")
    @JsonDeserialize(using = StringToBooleanDeserializer.class)
    public boolean isMandatoryUpdate;


}
