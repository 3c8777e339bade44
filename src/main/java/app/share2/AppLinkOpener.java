/*
 * Opens a deep link through a chain of activity intents, joining a link part and optional
 * parameters to two decoded prefixes to form a primary and a fallback link. If a decoded package
 * is reported installed, it tries a specific component with the primary link, then that package
 * with the fallback link, then any handler of the fallback link. Otherwise only the last step
 * runs. Each attempt that throws is logged, and the first one that starts returns.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import app.text.StringDecoder;

import java.util.Locale;

public class AppLinkOpener {
    public final static String primaryUrlPrefix = StringDecoder.decode("","");
    public final static String fallbackUrlPrefix = StringDecoder.decode("","");


    /**
     * Same as openLinkWithParams with null params, so each link is just its prefix plus linkPart.
     */
    public static void openLink(Context context, String linkPart) {
        openLinkWithParams(context, linkPart, null);
    }

    public static void openLinkWithParams(Context context, String linkPart, String params) {
        String primaryFullLink = StringDecoder.decode("","") + linkPart;
        String fallbackFullLink = StringDecoder.decode("","") + linkPart;
        // Parameters are appended verbatim after linkPart, so any separator must already be in
        // params.
        if(params != null) {
            primaryFullLink += params;
            fallbackFullLink += params;
        }

        if(isAppInstalled(context, StringDecoder.decode("",""))) {
            try {
                Intent intent = new Intent(StringDecoder.decode("",""));
                // This flag lets startActivity work when context is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(
                    StringDecoder.decode("",""),
                    StringDecoder.decode("","")
                );
                Uri primaryUri = Uri.parse(primaryFullLink);
                intent.setData(primaryUri);
                context.startActivity(intent);
                // Returning here skips both fallbacks; only an exception from building or starting
                // the intent moves on.
                return;
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("",""), StringDecoder.decode("",""));
            }


            try {
                Intent intent = new Intent(StringDecoder.decode("",""));
                intent.setPackage(StringDecoder.decode("",""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fallbackUri = Uri.parse(fallbackFullLink);
                intent.setData(fallbackUri);
                context.startActivity(intent);
                return;
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("",""), StringDecoder.decode("",""));
            }

            // No package or class is set here, so the system chooses any handler for the fallback
            // link.
            try {
                Intent intent = new Intent(StringDecoder.decode("",""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fallbackUri = Uri.parse(fallbackFullLink);
                intent.setData(fallbackUri);
                context.startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("",""), StringDecoder.decode("",""));
            }
        } else {
            // Without the package, only the unrestricted fallback intent is tried, and a failure
            // is only logged.
            try {
                Intent intent = new Intent(StringDecoder.decode("",""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fallbackUri = Uri.parse(fallbackFullLink);
                intent.setData(fallbackUri);
                context.startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("",""), StringDecoder.decode("",""));
            }
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isPackageInstalled(context, packageName);
    }


    public static void applyCancelStyle(TextView textView, Context context) {
        if(textView == null || context == null) {
            return;
        }
        final String text = textView.getText().toString();
        // Uppercasing with the configuration locale keeps language-specific case rules, such as
        // the Turkish dotted i.
        Locale currentLocale = context.getResources().getConfiguration().locale;
        textView.setText(text.toUpperCase(currentLocale));
    }
}
