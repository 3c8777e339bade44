// Stand-in for the ad/web library's in-app browser page: the intent that opens a web page. Here the
// page is opened by the system's view action (the caller adds the page's extras and starts it).
package app.intent;

import android.content.Context;
import android.content.Intent;

public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW);
    }
}
