/*
 * Debug screen that shows ad settings held in static AdConfig fields as six list rows and lets
 * them be changed on the spot. Taps on the first four rows open multi-choice dialogs. Their ticks
 * are written into the shared AdConfig arrays, turned into a placement string and stored both in
 * AdConfig and in SpStore. The fifth row picks one entry of AdConfig.defaultIds, and the sixth
 * restores purchases. After every change buildItems rebuilds all rows from AdConfig, and because
 * the adapter holds the same items list instance, refilling it in place plus a notify is enough to
 * update the screen.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.premium.MyIabHelper;
import app.prefs.SpStore;
import recycler.ClickableRecyclerItem;
import recycler.DebugAdAdapter;
import recycler.DebugAdItem;
import app.text.StringDecoder;

import java.util.ArrayList;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;

public class DebugAdActivity extends AppCompatActivity implements ClickableRecyclerItem.OnItemClickListener {

    /**
     * Row keys: buildItems stamps one on each row, and onItemClick picks the action by matching
     * the clicked row's key against them.
     */
    public static final String ITEM_KEY_ONE = StringDecoder.decode("", "");
    public static final String ITEM_KEY_TWO = StringDecoder.decode("", "");
    public static final String ITEM_KEY_THREE = StringDecoder.decode("", "");
    public static final String ITEM_KEY_FOUR = StringDecoder.decode("", "");
    public static final String ITEM_KEY_FIVE = StringDecoder.decode("", "");
    public static final String ITEM_KEY_SIX = StringDecoder.decode("", "");

    private RecyclerView recyclerView;

    // ad items to show in list
    private ArrayList<DebugAdItem> items = new ArrayList<>();
    /**
     * Created in setupList; buildItems calls notifyDataSetChanged on it, so buildItems must not
     * run before setupList.
     */
    private DebugAdAdapter adapter;


    /**
     * The checked entry starts at AdConfig.launchCount. Choosing entry 2, for example, stores 2 in
     * SpStore, sets launchCount to 2 and rebuilds the rows so the fifth row shows defaultIds[2].
     */
    private void showAdChoiceDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(AdConfig.defaultIds, AdConfig.launchCount,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SpStore.putInt(DebugAdActivity.this, StringDecoder.decode("", ""), which);
                                AdConfig.launchCount = which;
                                buildItems();
                            }
                        })
                .show();
    }

    private void closeScreen() {
        finish();
    }

    private void showClearToast() {
        // The toast is shown as soon as restorePurchases returns, without waiting for any result
        // from it.
        new MyIabHelper(this).restorePurchases();
        Toast.makeText(this, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
    }


    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Builds a comma separated string of text items.
     */
    private String joinSelectedNames(String[] names, boolean[] flags) {
        // Appends names[i] and the separator for every i whose flag is true; flags must be at
        // least as long as names, or the loop throws ArrayIndexOutOfBoundsException. With names
        // {x, y, z} and flags {true, false, true}, only x and z are appended, in array order.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < names.length; i++) {
            if (flags[i]) {
                sb.append(names[i]).append(StringDecoder.decode("", ""));
            }
        }

        // remove last comma if string ends with comma
        if (sb.length() >= 1 && sb.charAt(sb.length() - 1) == ',') {
            // Drops one trailing ',' if the builder ends with one. With no true flags the builder
            // stays empty, the length check skips this step, and an empty string is returned.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Rebuilds all six rows from the current AdConfig state on every call; clearing first stops
     * rows from piling up when onResume and the dialogs call it repeatedly.
     */
    private void buildItems() {
        items.clear();

        DebugAdItem aItem = new DebugAdItem();
        aItem.setType(0);
        aItem.setKey(ITEM_KEY_ONE);
        aItem.setValue(joinSelectedNames(AdConfig.placementAIds, AdConfig.placementAEnabled));
        items.add(aItem);

        DebugAdItem bItem = new DebugAdItem();
        bItem.setType(0);
        bItem.setKey(ITEM_KEY_TWO);
        bItem.setValue(joinSelectedNames(AdConfig.placementBIds, AdConfig.placementBEnabled));
        items.add(bItem);

        DebugAdItem cItem = new DebugAdItem();
        cItem.setType(0);
        cItem.setKey(ITEM_KEY_THREE);
        cItem.setValue(joinSelectedNames(AdConfig.placementCIds, AdConfig.placementCEnabled));
        items.add(cItem);

        DebugAdItem dItem = new DebugAdItem();
        dItem.setType(0);
        dItem.setKey(ITEM_KEY_FOUR);
        dItem.setValue(joinSelectedNames(AdConfig.placementDIds, AdConfig.placementDEnabled));
        items.add(dItem);

        DebugAdItem fItem = new DebugAdItem();
        fItem.setType(0);
        fItem.setKey(ITEM_KEY_FIVE);
        // launchCount indexes defaultIds directly, so it must stay within 0..defaultIds.length-1;
        // showAdChoiceDialog only sets it to an index of that same array.
        fItem.setValue(AdConfig.defaultIds[AdConfig.launchCount]);
        items.add(fItem);

        DebugAdItem gItem = new DebugAdItem();
        gItem.setType(0);
        gItem.setKey(ITEM_KEY_SIX);
        // This row carries a key but no value; tapping it leads to showClearToast.
        items.add(gItem);

        adapter.notifyDataSetChanged();
    }


    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the items list itself, not a copy, which is why buildItems can refill
        // items and just notify.
        adapter = new DebugAdAdapter(this, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar only returns the toolbar after this call, so the title and up-arrow
        // lines below depend on this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(StringDecoder.decode("", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * selections is written in place, so passing AdConfig's enabled arrays makes each tick change
     * the shared flags at once, and the next buildItems shows it. prefValues must not be longer
     * than selections.
     */
    private void showMultiChoiceDialog(String key, String[] names, final boolean[] selections, final String[] prefValues) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMultiChoiceItems(names, selections, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selections[which] = isChecked;
                // Each tick rebuilds the whole string from scratch: a prefix, then prefValues[i]
                // and a separator for each checked i, then any trailing ',' removed and a suffix
                // added. With values {p, q, r} and only p and r checked, the middle part holds p
                // then r.
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecoder.decode("", ""));
                for (int i = 0; i < prefValues.length; i++) {
                    if (selections[i]) {
                        sb.append(prefValues[i]).append(StringDecoder.decode("", ""));
                    }
                }

                // remove trailing comma
                if (sb.length() >= 1 && sb.charAt(sb.length() - 1) == ',') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                sb.append(StringDecoder.decode("", ""));

                // The key is matched against decoded strings to choose which AdConfig placement
                // field and SpStore entry receive the string. When none match, nothing is stored,
                // but the rows are still rebuilt.
                if (key.equals(StringDecoder.decode("", ""))) {
                    AdConfig.placementA = sb.toString();
                    SpStore.putString(DebugAdActivity.this, StringDecoder.decode("", ""), AdConfig.placementA);
                } else if (key.equals(StringDecoder.decode("", ""))) {
                    AdConfig.placementB = sb.toString();
                    SpStore.putString(DebugAdActivity.this, StringDecoder.decode("", ""), AdConfig.placementB);
                } else if (key.equals(StringDecoder.decode("", ""))) {
                    AdConfig.placementC = sb.toString();
                    SpStore.putString(DebugAdActivity.this, StringDecoder.decode("", ""), AdConfig.placementC);
                } else if (key.equals(StringDecoder.decode("", ""))) {
                    AdConfig.placementD = sb.toString();
                    SpStore.putString(DebugAdActivity.this, StringDecoder.decode("", ""), AdConfig.placementD);
                }

                refreshItems(DebugAdActivity.this);

            }
        });

        builder.show();
    }

    @Override
    public void onItemClick(ClickableRecyclerItem item, int position, Object obj) {
        // The row's key, not its position, decides the action, so reordering rows in buildItems
        // does not change behaviour.
        String key = items.get(position).getKey();

        if (ITEM_KEY_ONE.equals(key)) {
            showMultiChoiceDialog(ITEM_KEY_ONE, AdConfig.placementAIds, AdConfig.placementAEnabled,
                    AdConfig.placementAValues);
        } else if (ITEM_KEY_TWO.equals(key)) {
            showMultiChoiceDialog(ITEM_KEY_TWO, AdConfig.placementBIds, AdConfig.placementBEnabled,
                    AdConfig.placementBValues);
        } else if (ITEM_KEY_THREE.equals(key)) {
            showMultiChoiceDialog(ITEM_KEY_THREE, AdConfig.placementCIds, AdConfig.placementCEnabled,
                    AdConfig.placementCValues);
        } else if (ITEM_KEY_FOUR.equals(key)) {
            showMultiChoiceDialog(ITEM_KEY_FOUR, AdConfig.placementDIds, AdConfig.placementDEnabled,
                    AdConfig.placementDValues);
        } else if (ITEM_KEY_FIVE.equals(key)) {
            showAdChoiceDialog();
        } else if (ITEM_KEY_SIX.equals(key)) {
            showClearToast();
        }
    }

    /**
     * Static entry point used by the dialog listener to rebuild the rows of the given activity.
     */
    static void refreshItems(DebugAdActivity activity) {
        activity.buildItems();
    }


    /**
     * Overridden Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // findViewById needs the inflated layout, and setupList uses recyclerView, so the order is
        // setContentView, then bindViews, then setupList; the rows themselves are filled later by
        // onResume.
        setContentView(R.layout.activity_ad);

        bindViews();
        setupList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
        }

        return super.onKeyDown(keyCode, evt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in setupList, closes the screen and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here fills the list on first show and picks up AdConfig changes made while
        // the screen was in the background.
        buildItems();
    }

}
