/*
 * Privacy settings screen. onCreate enables edge-to-edge drawing, inflates the layout and then
 * wires three views. One opens the privacy policy page through AdConfig.openPage with the
 * privacy_policy title and the theme's primary colour. Another switches the shared analytics
 * session off, and the third closes the screen. The analytics session is started only when the
 * activity is recreated from saved state.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import analytics.AnalyticsSession;
import app.text.StringDecoder;

import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;

public final class PrivacyActivity extends AppCompatActivity {

    private final int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    private final void bindClickListeners() {
        WindowInsetsKt.applyInsetsToContentDefaults(
                this,
                WindowInsetsKt.defaultInsetTypes,
                false,
                2,
                null);
        WindowInsetsKt.setLightStatusBars(this, true);
        PrivacyActivity self = this;

        findViewById(R.id.adChoice)
                .setOnClickListener(v -> openPolicyPage(self, v));


        findViewById(R.id.consentSettings)
                .setOnClickListener(v -> openConsentSettings(self, v));

        findViewById(R.id.ibBack)
                .setOnClickListener(v -> closeActivity(self, v));
    }


    private static final void openPolicyPage(PrivacyActivity self, View view) {
        AdConfig.openPage(
                self,
                self.getString(R.string.privacy_policy),
                ContextCompat.getColor(self, R.color.md_theme_primary),
                StringDecoder.decode("", ""));
    }


    private static final void openConsentSettings(PrivacyActivity self, View view) {
        // Passes false to setEnabled on the shared session; nothing on this screen turns it back
        // on.
        AnalyticsSession.ANALYTICS_SESSION.setEnabled(self, false);
    }

    private static final void closeActivity(PrivacyActivity self, View view) {
        self.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowInsetsKt.enableEdgeToEdge(this);
        setContentView(getLayoutId());
        // bindClickListeners must follow setContentView, because findViewById only finds the three
        // views once the layout is inflated.
        bindClickListeners();
        // savedInstanceState is null on a fresh launch, so the session start here runs only on
        // recreation.
        if (savedInstanceState != null) {
            AnalyticsSession.ANALYTICS_SESSION.start(this);
        }
    }
}
