/*
 * Hosts the baby analysis screen: five chart fragments in a ViewPager with a MagicIndicator tab
 * strip above them, plus a date navigator, a baby selector, an export button and ad slots.
 * bindViews must run before initViews, because initViews attaches listeners to the views it finds,
 * creates the date panel and builds the tabs. The charts get their position and a reference back
 * to this fragment, and they can read the date panel, the selected time and the selected tab
 * through the public getters. currentTabIndex is updated by page selection and setSelectedTab, and
 * it drives both event logging and where permission results are forwarded. refreshBabyInfo
 * remembers the last baby's id and birthday, and refreshes every chart only when either differs.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import app.text.StringDecoder;
import app.babycare.BabyManager;

import app.theme.BabyColors;

import app.util.AdSlotManager;
import app.util.BabyEventLogger;
import app.util.DateNavigator;
import app.util.DebouncedClickListener;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.SelectBabyActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.ExportDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/**
 * 宝宝 Tab 下的主分析页面，包含日期选择和多个统计 Tab。
 */
public class BabyHomeFragment extends BabyBaseFragment implements View.OnClickListener {

    /**
     * Toolbar button; its click is handled in onClick, which calls goToMainScreen and logs two
     * events.
     */
    private ImageView addButton;
    /** 分析内容tabs */
    private MagicIndicator magicIndicator;
    /** 分析内容视图 */
    private ViewPager viewPager;
    /**
     * The constructor keeps the same list object as tabFragments, so clearing and refilling that
     * list in setupTabs changes what the adapter reports.
     */
    private TabPagerAdapter pagerAdapter;
    /** 分析内容数据 */
    private List<BaseChartFragment> tabFragments = new ArrayList<>();
    /** 当前宝宝ID */
    private String currentBabyId = "";

    /**
     * Zero means no baby has been recorded yet, and isBabyChanged skips the birthday comparison
     * while it stays zero.
     */
    private long currentBirthday = 0;

    /**
     * 当前宝宝头像
     */
    private ImageView babyIconView;
    /**
     * 宝宝信息选择
     */
    private View babySelectorView;

    /**
     * 时间面板。
     */
    private View datePickerContainer;

    /**
     * Created in initViews and null before that, which is why most methods check it before use.
     */
    private DateNavigator datePanel;

    /**
     * Registers ad callbacks in initViews and slots through createMenu, follows pager scrolling,
     * and is released in onDestroyView; its onFinished listener rebuilds the chart tabs.
     */
    private AdSlotManager syncController = new AdSlotManager();

    /**
     * 导出按钮
     */
    private View exportButton;

    /**
     * 当前标签页的索引
     */
    private int currentTabIndex;

    private static class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<BaseChartFragment> fragments;

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm, List<BaseChartFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 空实现：页面不被移除
        }
    }

    /**
     * Gives a chart a new arguments Bundle holding its tab position i and a reference back to this
     * fragment; setArguments has to happen before the chart is added to a FragmentManager.
     */
    private BaseChartFragment prepareTab(BaseChartFragment fragment, int i){
        Bundle arguments = new Bundle();
        arguments.putInt(StringDecoder.decode("", ""), i);
        fragment.setArguments(arguments);
        fragment.setHomeFragment(this);
        return  fragment;
    }

    /**
     * Can run more than once, from initViews and from the ad listener, so the list is cleared
     * first to avoid duplicate tabs. The order of the adds fixes tab positions 0 to 4, which must
     * match the order of tabKeys in trackCurrentTab.
     */
    private void setupTabs() {
        tabFragments.clear();
        tabFragments.add(prepareTab(new AnalysisFragment(), 0));
        tabFragments.add(prepareTab(new SleepAnalysisFragment(), 1));
        tabFragments.add(prepareTab(new DiaperAndPoopFragment(), 2));
        tabFragments.add(prepareTab(new TempChartFragment(), 3));
        tabFragments.add(prepareTab(new GrowthAnalysisFragment(), 4));

        final int selectedColor = getResources().getColor(R.color.baby_selected);
        final int leftPadding = (int) getResources().getDimension(R.dimen.small_margin);
        final int indicatorLineWidth = (int) getResources().getDimension(R.dimen.default_select_line_width);
        final int indicatorLineHeight = (int) getResources().getDimension(R.dimen.default_select_line_height);

        CommonNavigator tabsNavigator = new CommonNavigator(getContext());
        tabsNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView tabTitle = new ColorTransitionPagerTitleView(context);
                tabTitle.setNormalColor(selectedColor);
                tabTitle.setSelectedColor(selectedColor);
                BaseChartFragment baseChartFragment = tabFragments.get(index);
                // Each tab's label comes from its chart's getShareTitle, the same text that
                // trackCurrentTab appends to its second event.
                tabTitle.setText(baseChartFragment.getShareTitle(getContext()));
                tabTitle.setPadding(leftPadding, 0, leftPadding, 0);
                tabTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title only moves the pager; the indicator follows through the
                        // ViewPagerHelper binding below.
                        viewPager.setCurrentItem(index);
                    }
                });

                return tabTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                lineIndicator.setMode(2);
                lineIndicator.setLineWidth(indicatorLineWidth);
                lineIndicator.setLineHeight(indicatorLineHeight);
                return lineIndicator;
            }
        });
        magicIndicator.setNavigator(tabsNavigator);
        // Keeps the indicator's line and title colours in step with pager scrolling and page
        // selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Up to two pages on each side of the current one stay attached instead of being recreated
        // on every swipe.
        viewPager.setOffscreenPageLimit(2);
        // Uses the child FragmentManager so the charts are nested in this fragment and are removed
        // through it in the ad listener.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // A fresh adapter starts at its first page, and onPageSelected is not called for that
        // initial page, so the index is reset by hand.
        currentTabIndex = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (datePanel != null) {
                    // Forwards the swipe progress to the date panel so the panel can follow the
                    // page movement.
                    datePanel.applyScrollOffset(2, position, positionOffset, positionOffsetPixels);
                }

                // 广告滑动同步
                if (isAdded()) {
                    // getActivity is only reliable while the fragment is added, so the ad sync is
                    // skipped otherwise.
                    syncController.onPageScrolled(getActivity(), position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                currentTabIndex = index;
                trackCurrentTab();
            }
        });
    }

    /**
     * Traced cases: null gives false. On the first call the stored id is empty and the birthday is
     * 0, so the result is false and the first refresh does not reload the charts. A different
     * stored id gives true. The same id gives true only when a non-zero stored birthday differs
     * from babyVo.birthdayDate.
     */
    private boolean isBabyChanged(BabyVo babyVo){
        if(babyVo == null){
            return false;
        }
        if (TextUtils.isEmpty(currentBabyId)) {
        } else if (!TextUtils.equals(currentBabyId, babyVo.babyId)) {
            return true;
        }
        return currentBirthday != 0 && currentBirthday != babyVo.birthdayDate;
    }

    private void trackCurrentTab(){
        if(!isAdded()){
            return;
        }
        if(viewPager == null || tabFragments == null || tabFragments.isEmpty()){
            return;
        }
        try {
            // Out-of-range indexes fall back to the first tab, so the get below cannot throw for a
            // bad currentTabIndex.
            int tabIndex = currentTabIndex;
            if (tabIndex < 0 || tabIndex >= tabFragments.size()) {
                tabIndex = 0;
            }
            // One key per tab, in the same order setupTabs adds the charts.
            String[] tabKeys = {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
            // Guards against having more tabs than keys.
            String tabKey = tabIndex < tabKeys.length ? tabKeys[tabIndex] : "";
            BabyEventLogger.logLongMessage(requireContext(), StringDecoder.decode("", ""), tabKey);
            BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + tabFragments.get(tabIndex).getShareTitle(getActivity()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(isAdded()) {
            // Releases the ad slots while an activity is still reachable; the views they were
            // placed in are being destroyed.
            syncController.releaseAds(getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again through a hide/show transaction does not call onResume, so
        // the current tab is logged here instead.
        super.onHiddenChanged(hidden);
        if(!hidden && isAdded() && viewPager != null && tabFragments != null && !tabFragments.isEmpty()){
            // Deferred to the view's message queue; by the time it runs the fragment may have been
            // removed, hence the second isAdded check.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAdded()){
                        return;
                    }
                    if(!isDetached()){
                        trackCurrentTab();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false for a hidden fragment, so a hidden fragment that resumes does not
        // log; onHiddenChanged covers it when it is shown.
        if(!isDetached() && isVisible() &&  viewPager != null && tabFragments != null && !tabFragments.isEmpty()){
            trackCurrentTab();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the visible tab receives the result, after a bounds check on currentTabIndex.
        if (tabFragments != null && tabFragments.size() > currentTabIndex && currentTabIndex >= 0) {
            tabFragments.get(currentTabIndex).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void bindViews() {
        addButton = (ImageView) findView(R.id.tool_item);
        magicIndicator = (MagicIndicator)findView(R.id.analysis_tabs);
        viewPager = (ViewPager)findView(R.id.analysis_content);
        babySelectorView = findView(R.id.activity_main_baby_info_views);
        babyIconView = (ImageView)findView(R.id.activity_main_baby_picture_view);
        datePickerContainer = findView(R.id.main_daily_time_name_views);
        exportButton = findView(R.id.container_export);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.baby_home_fragment;
    }

    public String getSubtitle(){
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        // Setup order matters: ad callbacks first, then the date panel that the export listener
        // reads, then the click listeners, then the tabs, and finally refreshBabyInfo, which may
        // refresh those tabs.
        syncController.registerAdCallbacks(this.getActivity());
        syncController.setAdListener(new AdSlotManager.AdListener() {
            @Override
            public void onFinished() {
                try {
                    // FragmentPagerAdapter reuses a fragment it finds under a page's tag. Without
                    // removing the old charts, they would be reattached instead of the new ones
                    // built by setupTabs.
                    List<Fragment> fragments = getChildFragmentManager().getFragments();

                    if (fragments != null) {
                        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        for (Fragment fragment : fragments) {
                            transaction.remove(fragment);
                        }
                        transaction.commit();
                        // Runs the removal at once so the old charts are gone before the new
                        // adapter creates its pages.
                        getChildFragmentManager().executePendingTransactions();
                    }

                    setupTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        datePanel = new DateNavigator(datePickerContainer, new DateNavigator.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(long start, long end) {
                // Opens date selection with request code 992, starting from the panel's range
                // start; the chosen date comes back in onActivityResult.
                SelectDateActivity.Companion.startForResult(getActivity(), 992, start);
            }
        });
        addButton.setOnClickListener(this);
        // Debouncing stops repeated taps from opening several baby selection screens.
        babySelectorView.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                SelectBabyActivity.launch(getActivity());
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }));

        exportButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                BabyEventLogger.logLongMessage(getContext(), StringDecoder.decode("", ""), "");
                // Exports the date panel's current range; datePanel is already assigned by this
                // point in initViews.
                ExportDialogActivity.launch(getActivity(), datePanel.getRangeStart(), datePanel.getRangeEnd());
            }
        }));
        setupTabs();
        refreshBabyInfo();
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToFragment(this, WindowInsetsKt.defaultInsetTypes, true);
    }

    public DateNavigator getDatePanel(){
        return datePanel;
    }

    public int getSelectedTab(){
        return currentTabIndex;
    }

    /**
     * Falls back to the current time while the date panel does not exist yet.
     */
    public long getSelectedTime(){
        return datePanel != null ? datePanel.getSelectedTime() : System.currentTimeMillis();
    }

    public void createMenu(Activity activity, int position, ViewGroup containerView){
        // Passes the container view and page position to the ad manager, which places an ad slot
        // there.
        syncController.registerSlot(activity,position, containerView);
    }

    public void setSelectedTab(int index){
        currentTabIndex = index;
        // currentTabIndex is set before the pager moves, so it is already correct when
        // onPageSelected fires and logs.
        viewPager.setCurrentItem(index);
    }

    /**
     * Updates the selector frame and the avatar, reloads the charts if the baby changed, and then
     * stores the new id and birthday. The comparison must come before the store, or it would
     * always see the same baby.
     */
    public void refreshBabyInfo(){
        BabyVo babyVo = BabyManager.getCurrentBaby();
        if (babyVo == null) {
            return;
        }

        try{
            int radius = (int)this.getResources().getDimension(R.dimen.point_size);
            // The frame is drawn in the baby's frame colour from BabyColors; if building it fails,
            // the selector keeps its previous background.
            Drawable drawable = DrawableUtils.createRoundedDrawable(
                    Color.WHITE,
                    getResources().getDimension(R.dimen.default_corner_radius),
                    BabyColors.INSTANCE.getColor(babyVo.babyFrameColorId),
                    radius
            );
            babySelectorView.setBackground(drawable);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Falls back to the default icon resource.
        DrawableUtils.loadImage(babyIconView, babyVo.iconImagePath, R.drawable.default_baby_icon);

        if (isBabyChanged(babyVo)) {
            refreshTabs();
        }
        currentBabyId = babyVo.babyId;
        currentBirthday = babyVo.birthdayDate;
    }

    /** The baby may have changed: refreshes the picture and, for another baby, the charts. */
    public void refreshData() {
        refreshBabyInfo();
    }

    /** The user's settings (units) may have changed: refreshes every chart and its query. */
    public void refreshUser() {
        refreshTabs();
    }

    /**
     * Reloads every chart and then the date panel; it is also called by isBabyChanged-driven
     * refreshes and by refreshUser.
     */
    public void refreshTabs(){
        for (BaseChartFragment baseChartFragment : tabFragments) {
            baseChartFragment.refreshData();
        }
        if(datePanel != null){
            datePanel.reload();
        }
    }

    @Override
    public void onClick(View view) {
        if(!isAdded()){
            return;
        }
        int id = view.getId();
        // Only the toolbar button is registered with this listener in initViews.
        if (id == R.id.tool_item) {
            goToMainScreen();
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the date returned by SelectDateActivity, opened from the date panel with code
        // 992, to the panel.
        if(requestCode == resultCode && requestCode == 992 && datePanel != null){
            datePanel.setSelectedDate(SelectDateActivity.Companion.getResultDate(data));
        }
    }

    /**
     * 设置日期面板的选中日期
     */
    public void setSelectedDate(Date date){
        if(datePanel != null){
            datePanel.setSelectedDate(date);
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }
}
