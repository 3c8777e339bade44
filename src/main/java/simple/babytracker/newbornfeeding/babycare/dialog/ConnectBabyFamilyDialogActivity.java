/*
 * Lets the user invite another caretaker by email to the current baby and choose their
 * relationship. initData wires the buttons, plays a slide-up entrance, fills the relationship
 * spinner and bolds the trailing term in the description. On confirm, sendInvite checks the
 * current baby, network and email format, rejects an email already listed as pending or accepted,
 * and at the caretaker limit prunes entries that have not accepted. It then appends a pending
 * caretaker, saves the baby through BabyRepository, closes and opens the success dialog. The close
 * button, the back key and a successful invite all leave through closeDialog and its slide-down
 * exit.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.resources.BabyResources;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BabyEventLogger;
import app.util.NetworkChecker;
import app.util.WindowInsetsKt;

import java.util.HashSet;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

public class ConnectBabyFamilyDialogActivity extends BaseActivity implements View.OnClickListener {
    private android.view.View backgroundView, closeButton;
    private TextView emailInput, inviteButton, hintText, babyNameText;
    private android.widget.Spinner relationSpinner;
    /**
     * The relationship value chosen in the spinner, which sendInvite copies into the new
     * caretaker.
     */
    private int relationshipId;
    private androidx.constraintlayout.widget.ConstraintLayout dialogLayout;
    private android.widget.ImageView avatarView;

    /**
     * Every failed check shows a toast and returns before BabyRepository.saveBaby, so only a
     * completed invite persists anything.
     */
    private void sendInvite() {
        BabyVo babyVo = BabyManager.getCurrentBaby();
        if (babyVo == null) {
            showToast(getString(R.string.baby_did_not_exist));
            return;
        }
        if (!NetworkChecker.isAvailable(this)) {
            showToast(getString(R.string.baby_did_not_exist));
            return;
        }
        String email = getNormalizedEmail();
        // The email is lowercased and trimmed by getNormalizedEmail, and it must be non-empty and
        // pass AppUtils.matchesPattern before the list is touched.
        if (!TextUtils.isEmpty(email) && AppUtils.matchesPattern(email)) {
            // Matching is exact against the stored userEmail. acceptStatus 0 or 1 stops with its
            // own message, while any other status lets the invite go ahead for the same email.
            for(BabyVo.BabyCaretakerVo caretakerVo : babyVo.babyCaretakerVoList) {
                if(TextUtils.equals(caretakerVo.userEmail, email)) {
                    if(caretakerVo.acceptStatus == 0) {
                        showToast(getString(R.string.user_already_on_caretaker_list));
                        return;
                    } else if (caretakerVo.acceptStatus == 1) {
                        showToast(getString(R.string.user_already_accept_caretaker));
                        return;
                    }
                }
            }
            // At the limit: drop caretakers that have not accepted yet
            if(babyVo.babyCaretakerVoList.size() >= BabyManager.getCaretakerLimit(this)) {
                // Entries are gathered into a set and removed after the loop, so the list is never
                // changed while it is being indexed. For example, with a limit of 3 and the list
                // [accepted, pending, pending], both pending entries are removed and the new
                // invite makes 2.
                java.util.Set<BabyVo.BabyCaretakerVo> set = new HashSet<>();
                for(int i = 0; i < babyVo.babyCaretakerVoList.size(); i++) {
                    if(babyVo.babyCaretakerVoList.get(i).acceptStatus != 1) {
                        set.add(babyVo.babyCaretakerVoList.get(i));
                    }
                }
                for(BabyVo.BabyCaretakerVo caretakerVo : set) {
                    babyVo.babyCaretakerVoList.remove(caretakerVo);
                }
            }
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // The new entry gets acceptStatus 0, the value the duplicate check above treats as
            // already invited, along with a blank userId and the current relationshipId.
            BabyVo.BabyCaretakerVo caretakerVo = new BabyVo.BabyCaretakerVo();
            caretakerVo.relationshipBabyId = relationshipId;
            caretakerVo.userEmail = email;
            caretakerVo.userAuthority = 2;
            caretakerVo.acceptStatus = 0;
            caretakerVo.userId = "";
            babyVo.babyCaretakerVoList.add(caretakerVo);
            // If everything already in the list has accepted, pruning frees no room. The list then
            // exceeds the limit, and the method returns after the toast without saving.
            if(babyVo.babyCaretakerVoList.size() > BabyManager.getCaretakerLimit(this)) {
                showToast(getString(R.string.caretaker_upto, "" + BabyManager.getCaretakerLimit(this)));
                return;
            }
            // The order is save, close, then launch the success dialog with the invited email and
            // the baby name.
            BabyRepository.saveBaby(babyVo);
            BabyEventLogger.logPlaceholder(this, StringDecoder.decode("", ""));
            closeDialog();
            ConnectBabyFamilySuccessDialogActivity.launch(this, email, babyVo.name);
        } else {
            showToast(getString(R.string.email_invalid_format));
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Launches the connect baby family dialog activity.
     *
     * @param activity The activity from which to launch the dialog.
     * @param babyName The name of the baby.
     */
    public static void launch(Activity activity, String babyName) {
        Intent intent = new Intent(activity, ConnectBabyFamilyDialogActivity.class);
        // initData reads this extra back under the same key to build the baby name label.
        intent.putExtra(StringDecoder.decode("", ""), babyName);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private String getNormalizedEmail() {
        String email = emailInput.getText().toString().trim();
        try {
            if (TextUtils.isEmpty(email)) {
                return email;
            }
            return email.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * The background is hidden at once, so only the dialog appears to slide down during the exit
     * transition.
     */
    public void closeDialog() {
        backgroundView.setAlpha(0);
        finish();
        overridePendingTransition(0, R.anim.slide_dialog_down);
    }

    /**
     * Both views start invisible. The work is posted so it runs after layout, when the dialog
     * height is known. If anything fails, both views jump straight to their final alpha without
     * animating.
     */
    public void animateEntrance() {
        try {
            dialogLayout.setAlpha(0);
            backgroundView.setAlpha(0);
            dialogLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int height = dialogLayout.getHeight();
                        // The layout is shifted down by its own height and then animated back up
                        // by the same amount, so it ends where the layout placed it.
                        dialogLayout.setY(height + dialogLayout.getY());
                        dialogLayout.setAlpha(1);
                        dialogLayout.animate().translationYBy(-height)
                                .setDuration(300)
                                .start();
                        // The background fades to 0.7 over the same 300 ms as the slide, and the
                        // attached listener takes no action.
                        backgroundView.animate().alpha(0.7f)
                                .setDuration(300)
                                .setListener(new android.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(android.animation.Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(android.animation.Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(android.animation.Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(android.animation.Animator animation) {

                                    }
                                })
                                .start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogLayout.setAlpha(1);
                        backgroundView.setAlpha(0.7f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialogLayout.setAlpha(1);
            backgroundView.setAlpha(0.7f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The confirm button runs the full validation and save flow.
            case R.id.text_confirm: {
                sendInvite();
            }
            break;
            // The close button logs the event and then dismisses through closeDialog.
            case R.id.image_close: {
                BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                closeDialog();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through closeDialog, so it gets the same exit
        // animation as the close button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void initViews() {
        emailInput = findViewById(R.id.edit_email);
        inviteButton = findViewById(R.id.text_confirm);
        relationSpinner = findViewById(R.id.spinner_relationship_text);
        dialogLayout = findViewById(R.id.layout_dialog);
        backgroundView = findViewById(R.id.view_background);
        closeButton = findViewById(R.id.image_close);
        hintText = findViewById(R.id.text_hint);
        babyNameText = findViewById(R.id.text_baby_name);
        avatarView = findViewById(R.id.image_baby_avatar);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_connect_family;
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        inviteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        animateEntrance();
        emailInput.setHint(getString(R.string.email_hint, " " + getString(R.string.email_term)));
        babyNameText.setText(getString(R.string.this_, getIntent().getStringExtra(StringDecoder.decode("", ""))));
        // Starts at relationship value 1000. The spinner listener replaces it whenever a selection
        // is reported.
        relationshipId = 1000;
        relationSpinner.setSelection(BabyResources.RelationshipLabels.indexOf(1000));
        relationSpinner.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.dpi_45));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_text_popup_simple, BabyResources.RelationshipLabels.getLabels(this));
        relationSpinner.setAdapter(arrayAdapter);
        relationSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // relationshipId is updated before the null-view check, so the value changes even
                // when only the logging is skipped.
                relationshipId = BabyResources.RelationshipLabels.getValue(position);
                if (view == null) {
                    return;
                }
                BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + relationshipId);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        String text = getString(R.string.email_term);
        SpannableString spannableString = new SpannableString(getString(R.string.dialog_connect_family_desc, text));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers the last text.length() characters, which relies on the term sitting
        // at the end of the formatted description. For a 40-character description and a
        // 10-character term, characters 30 to 40 are bolded.
        spannableString.setSpan(styleSpan, spannableString.length() - text.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hintText.setText(spannableString);
        // Posted so the avatar width is measured. The right margin becomes 0.55 of that width
        // minus the dpi_16 dimension, for example 0.55 × 200 − 48 = 62 px. The cast requires a
        // LinearLayout parent, and any failure is only printed.
        avatarView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) babyNameText.getLayoutParams();
                    params.rightMargin = (int) (0.55 * (double) avatarView.getWidth() - (double) getResources().getDimension(R.dimen.dpi_16));
                    babyNameText.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setupStatusBar() {
        // Applies the default inset types to the content and passes false to setLightStatusBars.
        WindowInsetsKt.applyInsetsToContent(ConnectBabyFamilyDialogActivity.this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, false);
    }
}
