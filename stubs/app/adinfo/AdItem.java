// Stand-in for the ad-mediation library's description of a served ad: the name of the source that
// filled the request. The code also imports it as app.aditem.AdItem and admodel.AdItem; those point here.
package app.adinfo;

public class AdItem {

    private final String source;

    public AdItem(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "AdItem(" + source + ")";
    }
}
