/*
 * Shows SettingsItem rows in one of three layouts chosen by the item's view type, and reports taps
 * through ItemAdapter.dispatchAction with the tapped view as the payload. Headers, type 1, get no
 * click listener and bind only their title. All other rows bind an icon, a dot driven by checked,
 * and a second line that hides when its text is empty. Switch rows, type 2, also set their switch
 * from on.
 */
package settings;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;

/** The settings list: section headers, rows and switch rows; a tap on a row hands on its view. */
public class SettingsAdapter extends ItemAdapter {
    private final LayoutInflater inflater;
    private final List<SettingsItem> items;

    public SettingsAdapter(Activity activity, List<SettingsItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 falls back to the plain row layout, so type 0 and
        // unknown types look the same.
        int layout = viewType == 1 ? R.layout.settings_item_header
                : viewType == 2 ? R.layout.settings_item_switch : R.layout.settings_item;
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
        if (viewType != 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at tap time and passed on as it is, so a row being
                    // removed can hand listeners NO_POSITION.
                    dispatchAction(holder.getBindingAdapterPosition(), view);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingsItem item = items.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.settings_item_title)).setText(item.getTitle());
        if (item.getViewType() == 1) {
            return;
        }
        ImageView icon = view.findViewById(R.id.settings_item_icon);
        // An icon resource of 0 clears the image, so a recycled view does not keep the previous
        // row's icon.
        if (item.getIconRes() != 0) {
            icon.setImageResource(item.getIconRes());
        } else {
            icon.setImageDrawable(null);
        }
        view.findViewById(R.id.settings_item_dot).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        TextView second = view.findViewById(R.id.settings_item_subtitle);
        // Switch rows show the description on their second line, other rows the subtitle.
        String text = item.getViewType() == 2 ? item.getDescription() : item.getSubtitle();
        second.setText(text);
        second.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (item.getViewType() == 2) {
            ((SwitchCompat) view.findViewById(R.id.settings_item_switch)).setChecked(item.isOn());
        }
    }
}
