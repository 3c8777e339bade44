/*
 * Builds an interstitial ad request object: the nested builder writes a request id and a content
 * URL into the inherited params, and build passes the builder to the base class constructor.
 */
package ads.interstitial;

import request.AdBase;
import request.AdBuilder;

public final class InterstitialAd extends AdBase {

    public static final class Builder extends AdBuilder {

        @Override
        public final AdBuilder asBuilder() {
            return this;
        }

        public Builder setRequestId(String requestId) {
            params.requestId(requestId);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            params.contentUrl(contentUrl);
            return this;
        }

        public InterstitialAd build() {
            return new InterstitialAd(this);
        }
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private InterstitialAd(Builder builder) {
        super(builder);
    }
}
