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

import app.widget.ColorPagerTitleView;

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

    private ImageView addButton;
    /** 分析内容tabs */
    private MagicIndicator magicIndicator;
    /** 分析内容视图 */
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /** 分析内容数据 */
    private List<BaseChartFragment> tabFragments = new ArrayList<>();
    /** 当前宝宝ID */
    private String currentBabyId = "";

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

    private DateNavigator datePanel;

    private AdSlotManager syncController = new AdSlotManager();

    /**
     * 导出按钮
     */
    private View exportButton;

    /**
     * 当前标签页的索引
     */
    private int currentTabIndex;

    private static class TabPagerAdapter extends androidx.fragment.app.r_2 {
        List<BaseChartFragment> fragments;

        public TabPagerAdapter(androidx.fragment.app.m_2 fm, List<BaseChartFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment m(int i) {
            return fragments.get(i);
        }

        @Override
        public int c() {
            return fragments.size();
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            // 空实现：页面不被移除
        }
    }

    private BaseChartFragment prepareTab(BaseChartFragment fragment, int i){
        Bundle arguments = new Bundle();
        arguments.putInt(StringDecoder.decode("", ""), i);
        fragment.C1(arguments);
        fragment.setHomeFragment(this);
        return  fragment;
    }

    private void setupTabs() {
        tabFragments.clear();
        tabFragments.add(prepareTab(new AnalysisFragment(), 0));
        tabFragments.add(prepareTab(new SleepAnalysisFragment(), 1));
        tabFragments.add(prepareTab(new DiaperAndPoopFragment(), 2));
        tabFragments.add(prepareTab(new TempChartFragment(), 3));
        tabFragments.add(prepareTab(new GrowthAnalysisFragment(), 4));

        final int selectedColor = O().getColor(R.color.baby_selected);
        final int leftPadding = (int) O().getDimension(R.dimen.small_margin);
        final int indicatorLineWidth = (int) O().getDimension(R.dimen.default_select_line_width);
        final int indicatorLineHeight = (int) O().getDimension(R.dimen.default_select_line_height);

        L8.a_2 tabsNavigator = new L8.a_2(u());
        tabsNavigator.setAdapter(new M8.a_2() {

            @Override
            public int a() {
                return tabFragments.size();
            }

            @Override
            public M8.d_2 c(Context context, final int index) {
                ColorPagerTitleView tabTitle = new ColorPagerTitleView(context);
                tabTitle.setNormalColor(selectedColor);
                tabTitle.setSelectedColor(selectedColor);
                BaseChartFragment baseChartFragment = tabFragments.get(index);
                tabTitle.setText(baseChartFragment.getShareTitle(u()));
                tabTitle.setPadding(leftPadding, 0, leftPadding, 0);
                tabTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });

                return tabTitle;
            }

            @Override
            public M8.c_2 b(Context context) {
                N8.a_2 lineIndicator = new N8.a_2(context);
                lineIndicator.setMode(2);
                lineIndicator.setLineWidth(indicatorLineWidth);
                lineIndicator.setLineHeight(indicatorLineHeight);
                return lineIndicator;
            }
        });
        magicIndicator.setNavigator(tabsNavigator);
        I8.e_2.a(magicIndicator, viewPager);
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(t(), tabFragments);
        viewPager.setAdapter(pagerAdapter);
        currentTabIndex = 0;
        viewPager.b(new ViewPager.j_2() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                if (datePanel != null) {
                    datePanel.applyScrollOffset(2, position, positionOffset, positionOffsetPixels);
                }

                // 广告滑动同步
                if (c0()) {
                    syncController.onPageScrolled(n(), position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void b(int state) {
            }

            @Override
            public void c(int index) {
                currentTabIndex = index;
                trackCurrentTab();
            }
        });
    }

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
        if(!c0()){
            return;
        }
        if(viewPager == null || tabFragments == null || tabFragments.isEmpty()){
            return;
        }
        try {
            int tabIndex = currentTabIndex;
            if (tabIndex < 0 || tabIndex >= tabFragments.size()) {
                tabIndex = 0;
            }
            String[] tabKeys = {
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
            String tabKey = tabIndex < tabKeys.length ? tabKeys[tabIndex] : "";
            BabyEventLogger.logLongMessage(u1(), StringDecoder.decode("", ""), tabKey);
            BabyEventLogger.logLongMessage(n(), StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + tabFragments.get(tabIndex).getShareTitle(n()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void B0() {
        super.B0();
        if(c0()) {
            syncController.releaseAds(n());
        }
    }

    @Override
    public void E0(boolean hidden) {
        super.E0(hidden);
        if(!hidden && c0() && viewPager != null && tabFragments != null && !tabFragments.isEmpty()){
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if(!c0()){
                        return;
                    }
                    if(!d0()){
                        trackCurrentTab();
                    }
                }
            });
        }
    }

    @Override
    public void Q0(Bundle savedInstanceState) {

    }

    @Override
    public void P0() {
        super.P0();
        if(!d0() && k0() &&  viewPager != null && tabFragments != null && !tabFragments.isEmpty()){
            trackCurrentTab();
        }
    }

    @Override
    public void O0(int requestCode, String[] permissions, int[] grantResults) {
        super.O0(requestCode, permissions, grantResults);
        if (tabFragments != null && tabFragments.size() > currentTabIndex && currentTabIndex >= 0) {
            tabFragments.get(currentTabIndex).O0(requestCode, permissions, grantResults);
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

    @Override
    public String getSubtitle(){
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        syncController.registerAdCallbacks(this.n());
        syncController.setAdListener(new AdSlotManager.AdListener() {
            @Override
            public void onFinished() {
                try {
                    List<Fragment> fragments = t().s0();

                    if (fragments != null) {
                        androidx.fragment.app.v_2 transaction = t().m();
                        for (Fragment fragment : fragments) {
                            transaction.q(fragment);
                        }
                        transaction.i();
                        t().e0();
                    }

                    setupTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        datePanel = new DateNavigator(datePickerContainer, new DateNavigator.OnRangeChangedListener() {
            @Override
            public void onDateClick(long start, long end) {
                SelectDateActivity.Companion.startForResult(n(), 992, start);
            }
        });
        addButton.setOnClickListener(this);
        babySelectorView.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onSingleClick(View view) {
                SelectBabyActivity.launch(n());
                BabyEventLogger.logLongMessage(n(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }));

        exportButton.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onSingleClick(View view) {
                BabyEventLogger.logLongMessage(u(), StringDecoder.decode("", ""), "");
                ExportDialogActivity.launch(n(), datePanel.getRangeStart(), datePanel.getRangeEnd());
            }
        }));
        setupTabs();
        refreshBabyInfo();
    }

    @Override
    public void applyWindowInsets() {
        WindowInsetsKt.applyInsetsToFragment(this, WindowInsetsKt.DEFAULT_INSET_TYPES, true);
    }

    public DateNavigator getDatePanel(){
        return datePanel;
    }

    public int getCurrentTabIndex(){
        return currentTabIndex;
    }

    public long getSelectedTimeMillis(){
        return datePanel != null ? datePanel.getSelectedTime() : System.currentTimeMillis();
    }

    public void createMenu(Activity activity, int position, ViewGroup containerView){
        syncController.registerSlot(activity,position, containerView);
    }

    public void selectTab(int index){
        currentTabIndex = index;
        viewPager.setCurrentItem(index);
    }

    public void refreshBabyInfo(){
        BabyVo babyVo = BabyManager.getCurrentBaby();
        if (babyVo == null) {
            return;
        }

        try{
            int radius = (int)this.O().getDimension(R.dimen.point_size);
            Drawable drawable = DrawableUtils.createRoundedDrawable(
                    Color.WHITE,
                    O().getDimension(R.dimen.default_corner_radius),
                    BabyColors.Companion.getFrameColor(babyVo.babyFrameColorId),
                    radius
            );
            babySelectorView.setBackground(drawable);
        }catch (Exception e){
            e.printStackTrace();
        }

        DrawableUtils.loadImage(babyIconView, babyVo.iconImagePath, R.drawable.default_baby_icon);

        if (isBabyChanged(babyVo)) {
            refreshTabs();
        }
        currentBabyId = babyVo.babyId;
        currentBirthday = babyVo.birthdayDate;
    }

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
        if(!c0()){
            return;
        }
        int id = view.getId();
        if (id == R.id.tool_item) {
            goToMainScreen();
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    @Override
    public void p0(int requestCode, int resultCode, Intent data) {
        super.p0(requestCode, resultCode, data);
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
    public void u0(Bundle arguments) {
        super.u0(arguments);
        K1(false);
    }
}
