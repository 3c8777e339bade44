// Stand-in for the ad-mediation library's request list (the library is the maker's own and
// play-services-ads is not served): the ad sources to try, in order, and the listener that gets the
// answer. The code also imports it as adrequest.AdRequest; those imports point here.
package app.adrequest;

import java.util.ArrayList;

import simple.babytracker.newbornfeeding.babycare.ads.AdCallback;

public class AdRequest extends ArrayList<AdRequest.Source> {

    private final AdCallback callback;

    public AdRequest(AdCallback callback) {
        this.callback = callback;
    }

    public AdCallback getCallback() {
        return callback;
    }

    /** One ad source: the layout the app gives for drawing its ad (0: the format draws itself). */
    public static final class Source {
        public final int layoutId;

        public Source(int layoutId) {
            this.layoutId = layoutId;
        }
    }
}
