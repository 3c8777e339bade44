/*
 * Shows a full-screen ad inside a bottom-anchored alert dialog and tells a listener when the user
 * leaves it. The constructor inflates the layout, binds the skip label and ad container, has the
 * shared ad loader render into that container, then installs the view and a key listener. Skip
 * taps and the Back key both set clicked, dismiss the dialog and call Listener.onExit; a dismissal
 * that goes through neither path does not notify.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.ads.FullAdLoader;

public class AdDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnKeyListener {

    TextView skipButton;

    ViewGroup adContainer;

    private Listener listener;

    /**
     * Set only by the skip tap or a Back press; notifyListener checks it so onExit fires just for
     * those two exits.
     */
    boolean clicked = false;


    public AdDialog(Context context, Listener dismissListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ad, null);
        bindViews(view);
        loadAd(context);
        setView(view);
        setOnKeyListener(this);
        listener = dismissListener;
    }

    private void notifyListener() {
        if (clicked) {
            if (listener != null) {
                listener.onExit();
            }
        }
    }

    private void bindViews(View view) {
        skipButton = view.findViewById(R.id.skip);
        adContainer = view.findViewById(R.id.ad_container);
    }

    private void loadAd(Context context) {
        skipButton.setOnClickListener(this);
        // The context is cast to Activity, so the dialog must be built from an Activity; any other
        // Context throws ClassCastException here.
        FullAdLoader.holder.getInstance().show((Activity) context, adContainer);
    }

    @Override
    public void onClick(View v) {
        clicked = true;
        dismiss();
        notifyListener();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                clicked = true;
                dialog.dismiss();
                notifyListener();
            }
            // Back is consumed on both down and up so the system does not also cancel the dialog;
            // only ACTION_DOWN dismisses and notifies, so one press triggers a single onExit.
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Runs after super.onStart has created the window: full width, height wrapping the ad,
            // pinned to the bottom centre.
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.ad_dialog_background));
        }
    }

    public interface Listener {
        void onExit();
    }
}
