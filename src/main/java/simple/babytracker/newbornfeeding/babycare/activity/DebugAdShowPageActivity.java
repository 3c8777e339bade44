/*
 * Debug screen listing page entries, each with a selected flag, kept as JSON in BobyTrackerPrefs.
 * initData loads the list from the stored JSON, or on first use takes DebugShowPageVo's default
 * list and stores it at once. The list is shown through ShowPageAdapter, and each tap flips one
 * entry's flag in memory. Leaving through the back key, the toolbar home item or the back icon
 * runs saveAndClose, which writes the whole list back as JSON. pageItems is the one list shared by
 * the activity, the adapter and the save step.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;
import app.util.WindowInsetsKt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.DebugShowPageVo;

public class DebugAdShowPageActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private RadioButton radioSelector;
    private EditText searchInput;
    private RecyclerView pageList;
    private ImageView backButton;
    /**
     * Null until initData runs; the adapter wraps this same list, so the toggles made through it
     * are what saveAndClose serialises.
     */
    private ArrayList<DebugShowPageVo> pageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndClose();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAndClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.rootLayout);
        radioSelector = findViewById(R.id.radioSelector);
        searchInput = findViewById(R.id.searchInput);
        pageList = findViewById(R.id.pageList);
        backButton = findViewById(R.id.backIcon);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_show_page;
    }

    public String getTitleText() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {

        // An absent key yields the empty-string default, which selects the first-run branch below.
        String showPageList = BobyTrackerPrefs.getString(this, StringDecoder.decode("", ""), "");


        if (showPageList.equals("")){
            pageItems = DebugShowPageVo.getShowPageList();
            // Seeding the preference right away means later visits parse the stored JSON instead
            // of taking the defaults again.
            BobyTrackerPrefs.putString(this, StringDecoder.decode("", ""), new Gson().toJson(pageItems));
        } else {
            // Gson builds an ArrayList for a List target type by default, so the raw cast holds.
            // Stored text that is not valid JSON makes Gson throw here.
            pageItems = (ArrayList) new Gson().fromJson(showPageList, new TypeToken<List<DebugShowPageVo>>(){}.getType());
        }


        pageList.setLayoutManager(new LinearLayoutManager(this));
        ShowPageAdapter adapter = new ShowPageAdapter(pageItems);
        pageList.setAdapter(adapter);

        adapter.setClickListener(new ShowPageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DebugShowPageVo item = pageItems.get(position);
                // Flips only the flag in memory; nothing is written until saveAndClose runs.
                item.setSelected(!item.isSelected());
                adapter.notifyDataSetChanged();
            }
        });


    }

    public void initExtras() {

    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.setLightStatusBars(this, true);
    }

    private void saveAndClose() {
        // The save is posted to the current thread's looper instead of running inline, so it runs
        // after finish() is called. It reads pageItems when it runs, so every toggle made so far
        // is included.
        Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run(){
                Gson gson = new Gson();
                String jsonString = gson.toJson(pageItems);
                BobyTrackerPrefs.putString(DebugAdShowPageActivity.this, StringDecoder.decode("", ""), jsonString);
            }
        });


        finish();
    }


    // ---------- Adapter ----------
    private static class ShowPageAdapter extends RecyclerView.Adapter<ShowPageAdapter.ItemViewHolder> {
        /**
         * The same list object the activity passed in, not a copy.
         */
        private final List<DebugShowPageVo> items;
        private ItemClickListener clickListener;

        public ShowPageAdapter(List<DebugShowPageVo> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.show_page_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            DebugShowPageVo item = items.get(position);
            holder.titleView.setText(item.getName());
            // Recycled views keep their old background, so both branches must set one: selected
            // rows get one colour resource behind the icon, and unselected rows get the other.
            if (item.isSelected()) {
                holder.iconView.setBackgroundResource(R.color.debug_item_selected);
            } else {
                holder.iconView.setBackgroundResource(R.color.debug_item_unselected);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setClickListener must have been called before any row is tapped, because
                    // this call has no null check.
                    clickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setClickListener(ItemClickListener listener) {
            this.clickListener = listener;
        }

        public interface ItemClickListener {
            void onItemClick(int position);
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.ivIcon);
                titleView = itemView.findViewById(R.id.tvTitle);
            }
        }
    }
}
