/*
 * Builds a debug dialog that cannot be cancelled and that lists fixed entries, each pairing a
 * title, a show-switch flag and a listener that runs an action or reads and writes a setting. The
 * constructor fills the static item list, inflates the layout, attaches a DebugItemAdapter to the
 * list view and creates the AlertDialog. onVersionClick counts rapid taps and calls showDialog
 * when enough arrive. The item list is static, so every DebugMenu built in the process shares it,
 * and each construction appends eleven more entries to it.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.text.StringDecoder;
import app.util.BabyEventLogger;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import simple.babytracker.newbornfeeding.babycare.R;

public final class DebugMenu {

    public static final Companion Companion = new Companion(null);
    /**
     * Shared by all instances and read by the adapter; it is appended to and never cleared.
     */
    private static final ArrayList<DebugItem> items = new ArrayList<>();

    private OptionsDialog.BaseListAdapter<DebugItem> adapter;
    /**
     * The dialog itself; it stays null until the end of the constructor, and onCloseClick and
     * showDialog both check for null.
     */
    private AlertDialog listener;
    private ListView view;
    /**
     * Time of the previous version tap, in milliseconds since the epoch; it starts at 0.
     */
    private long timeoutMillis;
    /**
     * Number of taps, each within 500 ms of the tap before it; it is reset only when the dialog
     * opens.
     */
    private int retryAttempts;

    /**
     * One row of the menu: its title, whether it shows a switch instead of acting on a tap, and
     * the listener that does the work.
     */
    public static final class DebugItem {
        private String title;
        private boolean showSwitch;
        private DebugItemListener listener;

        public DebugItem(String title, boolean showSwitch, DebugItemListener listener) {
            Intrinsics.checkNotNullParameter(title, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
            this.title = title;
            this.showSwitch = showSwitch;
            this.listener = listener;
        }

        public final DebugItemListener getListener() {
            return listener;
        }

        public final boolean isShowSwitch() {
            return showSwitch;
        }

        public final String getTitle() {
            return title;
        }

        /**
         * Two items are equal when title, showSwitch and listener all match; the listener
         * comparison uses the listener's own equals.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DebugItem)) {
                return false;
            }
            DebugItem item = (DebugItem) other;
            if (!Intrinsics.areEqual(title, item.title)) {
                return false;
            }
            if (showSwitch != item.showSwitch) {
                return false;
            }
            return Intrinsics.areEqual(listener, item.listener);
        }

        @Override
        public int hashCode() {
            // Combines fields with the usual factor of 31. For example, a title whose hash is 65
            // and showSwitch true (hash 1231) gives 65*31+1231 = 3246, then 3246*31 plus the
            // listener's hash.
            int result = title.hashCode();
            int switchHash = Boolean.hashCode(showSwitch);
            result = result * 31 + switchHash;
            return result * 31 + listener.hashCode();
        }

        @Override
        public String toString() {
            return "DebugItem(title=" + title + ", showSwitch=" + showSwitch + ", onDebugItemListener=" + listener + ")";
        }
    }

    /**
     * Base for rows that only act on a tap: they report themselves as never toggled and ignore
     * toggles, so subclasses supply only onClick.
     */
    public static abstract class ClickItemBase
    implements DebugItemListener {
        @Override
        public boolean isToggled(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            return false;
        }

        @Override
        public void onToggle(View view, boolean checked) {
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }

    /**
     * Base for switch rows: taps are ignored, so subclasses supply isToggled and onToggle.
     */
    public static abstract class SwitchItemBase
    implements DebugItemListener {
        @Override
        public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }

    /**
     * The adapter calls isToggled and then onToggle on switch rows, and onClick on other rows.
     */
    public interface DebugItemListener {
        void onToggle(View view, boolean checked);

        boolean isToggled(View view);

        void onClick(View view);
    }

    /**
     * Lets callers reach the shared item list as DebugMenu.Companion.getItems().
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }

        public final ArrayList<DebugItem> getItems() {
            return DebugMenu.getItems();
        }
    }

    /**
     * The items are populated before the adapter is built, so the list view shows them all when
     * the dialog first opens.
     */
    public DebugMenu(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, StringDecoder.decode("", ""));
        populateItems(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.debug_menu, null);
        this.view = view.findViewById(R.id.debug_list);
        DebugMenu debugMenu = this;
        // The close handler reads the dialog field when clicked, so it works even though the
        // dialog is created later in the constructor.
        view.findViewById(R.id.debug_close).setOnClickListener(clicked -> onCloseClick(debugMenu, clicked));
        ArrayList<DebugItem> list = Companion.getItems();
        this.adapter = new DebugItemAdapter(activity, list);
        ListView listView = this.view;
        if (listView != null) {
            listView.setAdapter(this.adapter);
        }
        // The dialog is not cancelable, so back presses and outside taps do not close it; only the
        // close button dismisses it.
        this.listener = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
    }

    private static final void onCloseClick(DebugMenu debugMenu, View view) {
        AppCompatDialog dialog = debugMenu.listener;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static final ArrayList<DebugItem> getItems() {
        return items;
    }

    /**
     * The order of the adds sets the order of the rows: five switch entries and six tap entries,
     * mixed together. The activity goes to the actions that open screens, reset data or load ads.
     */
    private final void populateItems(Activity activity) {
        ArrayList<DebugItem> list = items;
        list.add(new DebugItem(StringDecoder.decode("", ""), true, new SwitchItemOne()));
        list.add(new DebugItem(StringDecoder.decode("", ""), false, new ShowDialogAction()));
        list.add(new DebugItem(StringDecoder.decode("", ""), true, new SwitchItemTwo()));
        list.add(new DebugItem(StringDecoder.decode("", ""), false, new OpenAdDebugAction(activity)));
        list.add(new DebugItem(StringDecoder.decode("", ""), false, new OpenAdShowPageAction(activity)));
        list.add(new DebugItem(StringDecoder.decode("", ""), false, new ShowNotificationAction()));
        list.add(new DebugItem(StringDecoder.decode("", ""), true, new SwitchItemThree()));
        list.add(new DebugItem(StringDecoder.decode("", ""), true, new SwitchItemFour()));
        list.add(new DebugItem(StringDecoder.decode("", ""), false, new ResetAction(activity)));
        list.add(new DebugItem(StringDecoder.decode("", ""), false, new TimerNotificationAction(activity)));
        list.add(new DebugItem(StringDecoder.decode("", ""), true, new SwitchItemFive()));
    }

    // Opens the debug dialog once nine taps arrive less than 500 ms apart.
    public void onVersionClick() {
        long currentTimeMillis = System.currentTimeMillis();
        // A tap counts only if it comes within 500 ms of the previous one, and the && skips the
        // increment otherwise without clearing the count. Starting from a long pause, the first
        // tap does not count and the next nine fast taps raise the count from 1 to 9, so ten taps
        // open the dialog.
        if (currentTimeMillis - this.timeoutMillis < 500L && ++this.retryAttempts == 9) {
            this.showDialog();
            this.retryAttempts = 0;
        }
        // Updated on every tap, counted or not, so each gap is measured from the tap just before.
        this.timeoutMillis = currentTimeMillis;
    }

    /**
     * Logs an event before showing; does nothing if the dialog was never created.
     */
    public void showDialog() {
        Dialog dialog = this.listener;
        if (dialog != null) {
            BabyEventLogger.logLongMessage(dialog.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            dialog.show();
        }
    }
}
