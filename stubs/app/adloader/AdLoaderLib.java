// Stand-in for the ad-mediation library's loader listener type: the answer to "show the ad".
package app.adloader;

public interface AdLoaderLib {

    interface AdLoadListener {
        /** true when an ad was shown. */
        void onResult(boolean result);
    }
}
