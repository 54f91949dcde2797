/* Stand-in for the Google Play Billing class SkuDetailsParams: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a details query's SKU ids and type; unlike Play Billing, build() here allows a missing
 * type rather than throwing.
 */
public class SkuDetailsParams {
    private final List<String> skusList;
    private final String type;

    private SkuDetailsParams(List<String> skusList, String type) {
        this.skusList = skusList;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getType() {
        return type;
    }

    public static final class Builder {
        private List<String> skusList = new ArrayList<>();
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList != null ? new ArrayList<>(skusList) : new ArrayList<>();
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(new ArrayList<>(skusList), type);
        }
    }
}
