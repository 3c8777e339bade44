// Stand-in for the ad-mediation library's load error (why a request got no ad). The code also
// imports it as admodel.AdError; that import points here.
package app.adinfo;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(" + message + ")";
    }
}
