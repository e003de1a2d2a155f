/*
 * Holds one thank-you entry's type and value, both as strings.
 */
package net.zalvotix.androidresub.Analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ThankYouClass {

    @JsonProperty("type")
    String type;
    @JsonProperty("value")
    String value;
}
