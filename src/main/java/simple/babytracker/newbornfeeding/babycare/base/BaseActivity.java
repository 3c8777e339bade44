/*
 * Wraps the base context through LocaleUtils and registers each instance with the shared
 * ActivityStackManager from onCreate until onDestroy. onCreate runs a fixed template for
 * subclasses: set the layout from getLayoutResId, then initViews, initData and setupStatusBar,
 * unless shouldSkipInit returns true. The stopped flag follows onStart and onStop so callers can
 * ask whether the screen is between them.
 */
package simple.babytracker.newbornfeeding.babycare.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ActivityStackManager;
import app.util.LocaleUtils;
import app.util.Logger;

/**
 * 应用内所有 Activity 的抽象基类，统一处理生命周期追踪、Firebase 统计和状态栏初始化。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each activity adds itself here in onCreate and removes itself in onDestroy before
     * super.onDestroy runs.
     */
    private ActivityStackManager activityTracker = ActivityStackManager.getInstance();

    /**
     * 是否已停止
     */
    private boolean stopped = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    /**
     * Starts true, so it reports stopped before the first onStart and again after each onStop.
     */
    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //activity 记录
        activityTracker.addActivity(this);
        // A subclass returning true gets no layout and none of the init calls. setContentView must
        // come before initViews so its view lookups find the inflated views.
        if (!shouldSkipInit()) {
            setContentView(getLayoutResId());
            initViews();
            initData();
            setupStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        activityTracker.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            com.zjsoft.firebase_analytics.c.a(this, this.getClass().getSimpleName());
            Logger.logEvent(this, "in: " + this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * 获取layout布局
     */
    public abstract int getLayoutResId();

    /**
     * 初始化视图
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 是否需要跳过初始化
     * （子类重写以控制特殊初始化逻辑）
     */
    public boolean shouldSkipInit() {
        return false;
    }

    /**
     * 设置状态栏
     */
    public abstract void setupStatusBar();
}
