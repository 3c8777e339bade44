/*
 * Binds each debug menu entry to a debug_menu_item row, showing its title and either a switch or a
 * clickable row. Switch rows take their starting state from the entry's listener through isToggled
 * and pass later user changes to onToggle. Other rows hide the switch and send taps to the
 * listener's onClick.
 */
package app.share;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import simple.babytracker.newbornfeeding.babycare.R;

public final class DebugItemAdapter
extends OptionsDialog.BaseListAdapter<DebugMenu.DebugItem> {
    /**
     * Hands the shared entry list and the row layout to the base adapter, which creates the
     * holders passed to bindView.
     */
    DebugItemAdapter(Activity activity, ArrayList<DebugMenu.DebugItem> arrayList) {
        super(activity, arrayList, R.layout.debug_menu_item);
    }

    /**
     * No-op click handler that replaces an earlier row listener, so a recycled row that used to be
     * clickable does nothing on a switch row.
     */
    private static final void ignoreRowClick(View view) {
    }

    /**
     * No-op checked-change handler, installed while the switch state is set from the entry.
     */
    private static final void ignoreCheckedChange(CompoundButton compoundButton, boolean checked) {
    }

    private static final void onSwitchChanged(DebugMenu.DebugItem debugItem, CompoundButton switchCompat, boolean checked) {
        debugItem.getListener().onToggle(switchCompat, checked);
    }

    private static final void onRowClick(DebugMenu.DebugItem debugItem, View view) {
        debugItem.getListener().onClick(view);
    }

    @Override
    public void bindView(OptionsDialog.ViewHolder holder, DebugMenu.DebugItem item, int position) {
        // A null holder leaves nothing to bind; a null item leaves the row's views as the last
        // bind set them.
        if (holder == null) return;
        View titleView = holder.findView(R.id.debug_title);
        View switchView = holder.findView(R.id.debug_switch);
        View rowView = holder.findView(R.id.debug_row);
        if (item != null) {
            ((TextView) titleView).setText(item.getTitle());
            if (item.isShowSwitch()) {
                SwitchCompat switchCompat = (SwitchCompat) switchView;
                switchCompat.setVisibility(View.VISIBLE);
                // On switch rows the row itself does nothing when tapped; only the switch reacts.
                rowView.setOnClickListener(clicked -> ignoreRowClick(clicked));
                if (switchCompat != null) {
                    // Detach the previous item's listener so setting the initial state does not report a toggle.
                    switchCompat.setOnCheckedChangeListener((button, checked) -> ignoreCheckedChange(button, checked));
                    // The starting state comes from the listener, for example a stored flag, and
                    // not from the entry object.
                    switchCompat.setChecked(item.getListener().isToggled(switchCompat));
                    // Installed only after setChecked, so only changes made by the user reach
                    // onToggle.
                    switchCompat.setOnCheckedChangeListener((button, checked) -> onSwitchChanged(item, button, checked));
                }
            } else {
                ((SwitchCompat) switchView).setVisibility(View.GONE);
                // Rows without a switch hand the tap to the entry's listener; the switch's own
                // listener is left as it was.
                rowView.setOnClickListener(clicked -> onRowClick(item, clicked));
            }
        }
    }
}
