/*
 * Builds a list dialog of on/off switches stored as booleans in preferences. The constructor
 * inflates a list view, creates one option from a decoded key and then one per allowed region,
 * binds them through an anonymous BaseListAdapter and wraps the view in an AlertDialog that
 * showDialog displays. Each tap flips the option, commits the new value and redraws the list, with
 * the status text green when on and red when off. BaseListAdapter and ViewHolder form a generic
 * adapter base that reuses row views and caches child lookups.
 */
package app.share;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;


import app.prefs.BobyTrackerPrefs;

import app.text.StringDecoder;

import app.util.PrivacyPrefs;


import simple.babytracker.newbornfeeding.babycare.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialog {
    /**
     * Backs the adapter directly, so the click handler's toggles show on the next
     * notifyDataSetChanged.
     */
    private ArrayList<Option> options = new ArrayList<>();
    private Context context;
    private ListView listView;
    private BaseListAdapter<Option> adapter;
    private AlertDialog dialog;

    public OptionsDialog(Context context) {
        // Must be assigned before any Option is created, since each Option constructor reads this
        // outer context.
        this.context = context;
        View containerView = LayoutInflater.from(this.context).inflate(R.layout.view_dialog, null);
        listView = containerView.findViewById(R.id.list_view);
        options.add(new Option(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // Loops over allowedRegions and indexes allowedLanguages with the same i, so
        // allowedLanguages needs at least as many entries; each key is the region plus a decoded
        // suffix.
        for (int i = 0; i < PrivacyPrefs.allowedRegions.length; i++) {
            options.add(new Option(PrivacyPrefs.allowedLanguages[i], PrivacyPrefs.allowedRegions[i] + StringDecoder.decode("", "")));
        }
        adapter = new BaseListAdapter<Option>(context, options, R.layout.view_dialog_item_option) {

            @Override
            public void bindView(ViewHolder holder, Option option, int index) {
                TextView title = holder.findView(R.id.tvOptionTitle);
                TextView subTitle = holder.findView(R.id.tvOptionValue);
                title.setText(option.title);
                subTitle.setText(StringDecoder.decode(option.enabled ? "" : "", option.enabled ? "" : ""));
                subTitle.setTextColor(option.enabled ? Color.GREEN : Color.RED);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Option option = options.get(position);
                // Toggle, commit synchronously to preferences, then refresh so bindView repaints
                // the status text and color.
                option.enabled = !option.enabled;
                BobyTrackerPrefs.putBooleanCommit(context, option.key, option.enabled);
                adapter.notifyDataSetChanged();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(containerView);
        dialog = builder.create();
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Inner rather than static so its constructor can reach the dialog's context; enabled starts
     * from the stored value, or false when the key is unset.
     */
    public class Option {
        public String title;
        public String key;
        public boolean enabled;

        public Option(String title, String key) {
            this.title = title;
            this.key = key;
            enabled = BobyTrackerPrefs.getBoolean(context, key, false);
        }
    }

    public static abstract class BaseListAdapter<T> extends BaseAdapter {
        protected Context context;
        protected LayoutInflater inflater;
        protected List<T> items;
        protected final int layoutRes;

        public BaseListAdapter(@NonNull Context context, @NonNull List<T> items, int layoutResId) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.layoutRes = layoutResId;
        }

        /**
         * Delegates row creation or reuse to ViewHolder.obtain with this adapter's layout.
         */
        private ViewHolder holderFor(int index, View convertView, ViewGroup parent) {
            return ViewHolder.obtain(context, convertView, parent, layoutRes, index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int index, View v, ViewGroup group) {
            ViewHolder holder = holderFor(index, v, group);
            T item = getItem(index);
            bindView(holder, item, index);
            return holder.getRootView();
        }

        public abstract void bindView(ViewHolder viewHolder, T item, int index);

    }

    public static class ViewHolder {

        private Context context;
        private int position;
        private final SparseArray<View> views;
        private View rootView;

        private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
            this.context = context;
            this.position = position;
            this.views = new SparseArray<View>();
            rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            rootView.setTag(this);
        }

        /**
         * A null convertView inflates a new row and tags it with its holder; otherwise the holder
         * tagged on the reused view is returned, still carrying the position it was created with.
         * Any convertView passed in must have come from this class.
         */
        public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                        int layoutId, int position) {
            if (convertView == null) {
                return new ViewHolder(context, parent, layoutId, position);
            }
            return (ViewHolder) convertView.getTag();
        }

        public View getRootView() {
            return rootView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }

}
