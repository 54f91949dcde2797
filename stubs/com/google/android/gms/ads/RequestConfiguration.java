/* Stand-in for the Google Mobile Ads SDK class RequestConfiguration: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings applied to every ad request: the test device ids and the maximum ad content rating
 * (null when not set). Instances do not change; use {@link #toBuilder()} to make a changed copy.
 */
public class RequestConfiguration {

    private final List<String> testDeviceIds;
    private final String maxAdContentRating;

    RequestConfiguration(List<String> testDeviceIds, String maxAdContentRating) {
        this.testDeviceIds = testDeviceIds == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(testDeviceIds));
        this.maxAdContentRating = maxAdContentRating;
    }

    /** Returns a builder prefilled with this configuration's values. */
    public Builder toBuilder() {
        return new Builder(testDeviceIds, maxAdContentRating);
    }

    /** Builds a {@link RequestConfiguration}. */
    public static class Builder {

        private List<String> testDeviceIds;
        private String maxAdContentRating;

        private Builder(List<String> testDeviceIds, String maxAdContentRating) {
            this.testDeviceIds = new ArrayList<String>(testDeviceIds);
            this.maxAdContentRating = maxAdContentRating;
        }

        /** Replaces the test device ids; null means none. */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds == null
                    ? new ArrayList<String>()
                    : new ArrayList<String>(testDeviceIds);
            return this;
        }

        /** Sets the maximum ad content rating; null means not set. */
        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        /** Builds the configuration. */
        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds, maxAdContentRating);
        }
    }
}
