/* Stand-in for Google Play billing (tests and the example only, not in the SDK jar). */
package com.android.billingclient.api;

public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }
        public Builder setDeveloperPayload(String developerPayload) { return this; }
        public ConsumeParams build() { return new ConsumeParams(purchaseToken); }
    }
}
