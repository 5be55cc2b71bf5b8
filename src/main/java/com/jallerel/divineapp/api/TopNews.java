/*
 * Reply type whose single description field is matched to the JSON key of the same name.
 */
package com.jallerel.divineapp.api;

public class TopNews extends TDBaseApiData {

    public String description;

}
