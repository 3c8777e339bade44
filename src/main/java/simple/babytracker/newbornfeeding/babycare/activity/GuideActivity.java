/*
 * Runs an onboarding and add-baby flow as a paged screen whose pages and buttons depend on the
 * mode read from the intent: mode 1 has an intro page, three baby-entry pages and an end page,
 * mode 2 has only the three entry pages, and mode 3 has only the end page. showPage keeps the
 * dots, title and layouts in step with the pager. Buttons call startSaveTask, which may save the
 * baby locally, then signs in on the UI thread and continues into loadBabyList or saveBaby;
 * saveBaby uploads the icon and ends in persistBaby. Background threads reach the UI only through
 * messageHandler. The edited BabyVo, the page index and the icon URI are kept in instance state.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.text.StringDecoder;

import app.analysis.BabyDatesFragment;
import app.analysis.BabyFrameColorFragment;
import app.analysis.BabyInfoFragment;
import app.analysis.BaseGuideFragment;
import app.analysis.EmptyGuideFragment;
import app.analysis.InfoGuideFragment;

import app.babycare.BabyImageStorage;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import app.share2.BitmapHelper;
import app.share2.ShareHelper;

import app.util.ActivityStackManager;
import app.util.BabyEventLogger;
import app.util.BackgroundExecutor;
import app.util.GoogleSignInHelper;
import app.util.LaunchTracker;
import app.util.NetworkChecker;
import app.util.SignInController;
import app.util.UnbindController;
import app.util.ViewUtils;
import app.util.WindowInsetsKt;

import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.BabyJoinDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/**
 * GuideActivity 类是一个基于 BaseActivity 的 Activity，负责应用的用户引导功能。
 * 它管理引导过程中的各个步骤和页面，包括用户信息的输入和婴儿信息的设置。
 * GuideActivity 处理用户的交互、当前页面的跳转以及与服务器的数据交互，如上传和下载婴儿信息。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Adapter over the same fragments list that initData builds, so the pager's page count equals
     * that list's size for the current mode.
     */
    private GuidePagerAdapter pagerAdapter;

    // 当前页面的索引
    private int currentPage;

    // 存储引导过程中各个页面的片段列表
    private List<BaseGuideFragment> fragments;

    // 第一页的信息引导片段
    private InfoGuideFragment firstPage;

    // 第二页的婴儿信息输入片段
    private BabyInfoFragment secondPage;

    // 第三页的婴儿日期输入片段
    private BabyDatesFragment thirdPage;

    // 第四页的婴儿框架颜色选择片段
    private BabyFrameColorFragment fourthPage;

    // 第五页的引导片段
    private EmptyGuideFragment fifthPage;

    /**
     * Holds at most one dialog at a time: showProgress dismisses any existing one before creating
     * another, and dismissProgress nulls the field so a second dismiss does nothing.
     */
    private ProgressDialog progressDialog;

    // 用于展示图片选择的类
    private ShareHelper iconPicker;

    // 当前选中婴儿头像的 Uri
    private Uri iconUri;

    // 当前 Activity 的模式：1 完整引导，2 新增婴儿，3 仅显示结束页
    private int mode = 1;

    // 源类型的标识符
    private int sourceType;

    // 常量标记：模式
    private static final String EXTRA_MODE = StringDecoder.decode("", "");

    // 常量标记：源类型
    private static final String EXTRA_SOURCE_TYPE = StringDecoder.decode("", "");

    // 常量标记：婴儿信息
    private static final String STATE_BABY = StringDecoder.decode("", "");

    // 常量标记：页面状态
    private static final String STATE_PAGE = StringDecoder.decode("", "");
    /**
     * Bundle key for iconUri; only the URI is stored, and onRestoreInstanceState decodes the
     * bitmap again from it.
     */
    private static final String STATE_ICON_URI = StringDecoder.decode("", "");

    /**
     * The baby being edited across all entry pages; in mode 2 saveBaby persists this object
     * directly, while in mode 1 startSaveTask first saves it through BabyManager and saveBaby
     * reloads the saved copy.
     */
    private BabyVo babyVo = new BabyVo();

    /**
     * 页面指示器 (圆点) 的布局容器
     */
    private LinearLayout dotsLayout;

    /**
     * 第一个指示圆点视图
     */
    private View firstDot;

    /**
     * 第二个指示圆点视图
     */
    private View secondDot;

    /**
     * 第三个指示圆点视图
     */
    private View thirdDot;

    /**
     * 第四个指示圆点视图
     */
    private View fourthDot;


    /**
     * Created lazily on the UI thread in startSaveTask and reused, so later sign-ins replace its
     * callback, and onActivityResult can forward results to it outside mode 3.
     */
    private SignInController cloudHelper;

    // 上一页按钮
    private View backButton;

    /**
     * This is the background_layout view; it acts as the next or save control in onClick, and
     * setMainStepBackground swaps its drawable.
     */
    private ConstraintLayout mainStepLayout;

    // 标题文本
    private TextView titleText;

    // 引导页面的 ViewPager
    private ViewPager viewPager;

    // 创建新婴儿档案
    private View createButton;

    // 加入按钮
    private View joinButton;

    // 欢迎页布局
    private ConstraintLayout introLayout;

    // 下一页按钮
    private View skipButton;

    // 结束页布局
    private ConstraintLayout endLayout;

    /**
     * This is the btn_skip view; in mode 3 showPage relabels it with the done string and a click
     * closes the screen, otherwise a click starts startSaveTask(false, false).
     */
    private TextView skipText;

    // 消息
    private Handler messageHandler = new Handler() {

        // Runs on the thread that created the activity, so background tasks post here instead of
        // touching views. Codes: 1 shows the loading dialog, 2 dismisses it, 3 shows the syncing
        // dialog, 4 toasts the String carried in obj.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showProgress(getString(R.string.loading));
                    break;
                case 2:
                    dismissProgress();
                    break;
                case 3:
                    // 弹出 syncing data
                    showProgress(getString(R.string.syncing_data));
                    break;
                case 4:
                    Toast.makeText(GuideActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Set while saveBaby's icon upload is pending and cleared in both upload callbacks, so
     * onDestroy cancels only an upload that has not reported back.
     */
    private UploadTask iconUploadTask;

    // 关闭对话框
    private void dismissProgress() {
        // Dismissing can throw if the window is already gone; the exception is printed and
        // swallowed so a late code 2 message cannot crash the activity.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭 Activity
    private void finishActivity() {
        // Plain close with no result code; used for back navigation, skips in mode 3 and after
        // handing off to another screen.
        closeWithResult(false);
    }

    // 退出当前activity
    private void closeWithResult(boolean success) {
        // Only a successful close in mode 3 sets result 478; startGuideActivity launches mode 3
        // with request code 477, so that caller gets this code. Modes 2 and 3 then play the
        // left-right exit animation that mirrors the right-left entry animation.
        if (success && mode == 3) {
            setResult(478);
        }
        finish();
        ActivityStackManager.getInstance().removeActivity(this);
        if (mode == 2 || mode == 3) {
            overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
        }
    }

    // 统计事件的 key
    private String getTrackingKey() {
        // Picks one tracking key for mode 1 and another for modes 2 and 3, so every logged guide
        // event is grouped under the flow that produced it.
        String text;
        String key;
        if (mode == 1) {
            text = "";
            key = "";
        } else {
            text = "";
            key = "";
        }
        return StringDecoder.decode(text, key);
    }

    // 打开主界面
    private void openMainScreen() {
        // Posts code 2 first so a loading dialog from a save or sign-in is not left over the
        // closing screen, then marks the launch as prompted before starting the main screen and
        // closing this one.
        messageHandler.sendEmptyMessage(2);
        LaunchTracker.markPrompted(this);
        MainActivity.Companion.start(this, false);
        finishActivity();
    }

    /**
     * 启动保存任务
     * @param withGoogle  是否启动Google服务
     * @param isCreate 是否为创建婴儿档案的模式
     *
     * 该方法启动一个保存任务，根据是否配置了Google服务和是否为创建模式，执行不同的操作。
     */
    private void startSaveTask(final boolean withGoogle, final boolean isCreate) {
        // Checked on the calling thread before any work starts; with no network only a toast is
        // shown and nothing is saved or signed in.
        if (!NetworkChecker.isAvailable(this)) {
            showMessage(getString(R.string.network_error));
            return;
        }
        // 使用 BackgroundExecutor 执行异步任务
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 检查是否为创建模式
                if (isCreate) {
                    // 如果是创建模式，清除已保存的婴儿信息
                    BabyManager.clearSavedBaby(GuideActivity.this);
                } else {
                    // 否则，发送消息以显示加载提示
                    messageHandler.sendEmptyMessage(1);
                    // 保存婴儿信息
                    if (!BabyManager.saveBaby(GuideActivity.this, babyVo)) {
                        // 如果保存失败，发送消息隐藏加载提示并显示保存错误信息
                        messageHandler.sendEmptyMessage(2);
                        // showMessage is callable from this background thread because it only
                        // posts a code 4 message to the handler.
                        showMessage(getString(R.string.save_error));
                        return;
                    }
                    // 成功保存后，发送消息隐藏加载提示
                    messageHandler.sendEmptyMessage(2);
                }
                // 在主线程上执行 Google 登录或保存操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化 Google 登录或保存操作的回调
                        if (cloudHelper == null) {
                            // The sign-in object has to be built and started on the UI thread,
                            // which is why this part is posted with runOnUiThread after the
                            // background save.
                            cloudHelper = new SignInController(GuideActivity.this);
                        }
                        // The callback is set again on every call, so only the latest
                        // startSaveTask decides whether success leads to loadBabyList (create) or
                        // saveBaby (join or skip).
                        cloudHelper.setCallback(new GoogleSignInHelper.SignInCallback() {
                            @Override
                            public void onSuccess() {
                                // 登录或保存成功后的操作
                                if (withGoogle) {
                                    showMessage(getString(R.string.login_success));
                                }
                                // 记录日志
                                BabyEventLogger.logLongMessage(GuideActivity.this, StringDecoder.decode("", ""),
                                        StringDecoder.decode(withGoogle ? "" : "",
                                                withGoogle ? "" : ""));

                                // 根据是否为创建模式执行相应的操作
                                if (isCreate) {
                                    // 如果是创建模式，加载婴儿列表并处理邀请
                                    loadBabyList();
                                } else {
                                    // 否则，直接保存婴儿信息
                                    saveBaby();
                                }
                            }

                            // On failure the locally saved baby from the non-create path stays
                            // saved; only the message differs, a login failure for the Google path
                            // and a network error otherwise, followed by code 2 to close the
                            // dialog.
                            @Override
                            public void onFailure(Exception e) {
                                // 登录或保存失败的处理
                                if (withGoogle) {
                                    // 如果是 Google 登录失败，显示登录失败的信息
                                    showMessage(getString(R.string.login_failure));
                                } else {
                                    // 否则，显示网络错误的信息
                                    showMessage(getString(R.string.network_error));
                                }
                                // 发送消息隐藏加载提示
                                messageHandler.sendEmptyMessage(2);
                            }
                        });
                        // 显示加载提示
                        if (withGoogle) {
                            // Google sign-in shows the syncing dialog (code 3) and the other path
                            // the loading dialog (code 1); the callbacks above close it with code
                            // 2 or by opening the main screen.
                            messageHandler.sendEmptyMessage(3);
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                        // 启动登录操作
                        cloudHelper.startSignIn(!withGoogle);
                    }
                });
            }
        });
    }

    /**
     * 保存婴儿信息的方法。
     * 该方法会在后台线程中保存婴儿的信息，并上传婴儿头像。
     */
    private void saveBaby() {
        // 使用 BackgroundExecutor 执行异步任务
        BackgroundExecutor.getInstance().execute(new Runnable() {
            // Mode 2 saves the in-memory babyVo; mode 1 reloads the copy that startSaveTask just
            // saved; in any other mode baby stays null and the else branch below opens the main
            // screen.
            @Override
            public void run() {
                // 声明一个婴儿对象来保存信息
                BabyVo baby = null;
                // 根据模式获取婴儿信息
                if (mode == 2) {
                    // 新增婴儿模式，发送消息并使用当前编辑的婴儿信息
                    messageHandler.sendEmptyMessage(1);
                    // Only mode 2 raises the loading dialog here, because in mode 1 the sign-in
                    // dialog from startSaveTask is still showing.
                    baby = babyVo;
                } else if (mode == 1) {
                    // 完整引导模式，加载已保存的婴儿信息
                    baby = BabyManager.loadSavedBaby(GuideActivity.this);
                }

                // 检查婴儿对象是否有效
                if (baby != null && BabyManager.isBabyValid(baby)) {
                    // 生成婴儿唯一标识符
                    baby.babyId = BabyManager.generateId(SessionState.getAuthUid(GuideActivity.this));

                    // 获取当前登录的 Firebase 用户信息
                    com.google.firebase.auth.FirebaseUser user = SessionState.getAuthUser(GuideActivity.this);

                    // 将用户信息添加到婴儿的监护人列表中
                    BabyVo.BabyCaretakerVo userVo = new BabyVo.BabyCaretakerVo();
                    // The signed-in user is added as a caretaker with authority 1 and accept
                    // status 1; with no signed-in user, id and email become empty strings and the
                    // entry is still added.
                    userVo.userAuthority = 1;
                    userVo.userId = user != null ? user.getUid() : "";
                    userVo.userEmail = user != null ? user.getEmail() : "";
                    userVo.relationshipBabyId = baby.relationshipGuideBabyIndex;
                    userVo.acceptStatus = 1;

                    // 将用户信息添加到婴儿的监护人列表中
                    baby.babyCaretakerVoList.add(userVo);

                    // 使用临时变量捕获 baby 对象，以便在内部类中使用
                    final BabyVo babyToSave = baby;

                    // 如果有头像图片，则上传到云存储
                    iconUploadTask = BabyImageStorage.uploadImage(GuideActivity.this, baby.babyId, baby.babyIconBitmapPath, baby.babyIconBitmap, new BabyImageStorage.UploadCallback() {
                        @Override
                        public void onUploaded(String iconImagePath) {
                            iconUploadTask = null;
                            babyToSave.iconImagePath = iconImagePath;
                            persistBaby(babyToSave);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            iconUploadTask = null;
                            persistBaby(babyToSave);
                        }
                    });
                } else {
                    // An invalid baby in mode 2 keeps the user on the page with a save error; in
                    // mode 1 the flow still ends on the main screen without saving.
                    if (mode == 2) {
                        messageHandler.sendEmptyMessage(2);
                        showMessage(getString(R.string.save_error));
                    } else {
                        openMainScreen();
                    }
                }
            }
        });
    }

    /**
     * 显示指定的页面，并更新相应的界面元素。
     * 此方法根据不同的模式和页面索引，调整UI元素的可见性和内容。
     *
     * @param index 页面的索引，用于确定要显示的页面。
     */
    private void showPage(int index) {
        // 更新当前页面的索引
        currentPage = index;
        // 记录页面显示事件
        BabyEventLogger.logLongMessage(this, getTrackingKey(), StringDecoder.decode("", "") + index);
        // Mode 3 shows only the back button; page 0 of mode 1 (the intro) hides both dots and
        // back; page 0 of mode 2 hides back unless sourceType is 1, so a screen relaunched by
        // checkJoinInvitation with type 2 has no back arrow on its first page.
        if (mode == 3) {
            // 隐藏指示点布局，显示回退按钮
            dotsLayout.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (mode == 1 && index == 0) {
            // 隐藏指示点布局和回退按钮
            dotsLayout.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else if (mode == 2 && index == 0) {
            // 显示指示点布局，根据来源类型隐藏或显示回退按钮
            dotsLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(sourceType == 1 ? View.VISIBLE : View.INVISIBLE);
        } else {
            // 显示指示点布局和回退按钮
            dotsLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }

        // 根据模式和页面索引，更新指示点的显示状态
        if (mode == 1) {
            // In mode 1 the intro is page 0, so the dots count from page 1: on page 2 the first
            // two dots are on and the last two off, and on page 4 all four are on.
            firstDot.setBackgroundResource(index >= 1 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
            secondDot.setBackgroundResource(index >= 2 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
            thirdDot.setBackgroundResource(index >= 3 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
            fourthDot.setBackgroundResource(index >= 4 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
        } else if (mode == 2) {
            // Mode 2 has no intro, so its three pages map straight onto three dots (page 0 turns
            // on the first dot) and the fourth dot is removed from the layout.
            firstDot.setBackgroundResource(index >= 0 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
            secondDot.setBackgroundResource(index >= 1 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
            thirdDot.setBackgroundResource(index >= 2 ? R.drawable.shape_guide_multiple_on : R.drawable.shape_guide_multiple_off);
            fourthDot.setVisibility(View.GONE);
        }

        // 根据模式和页面索引，调整主要UI元素的显示内容
        if (mode == 1) {
            // Mode 1 pages 1 to 3 are the entry steps shown inside mainStepLayout, page 0 is the
            // intro layout and page 4 is the end layout.
            if (index == 1 || index == 2 || index == 3) {
                titleText.setText(getString(R.string.new_baby));
                mainStepLayout.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
            } else if (index == 0) {
                titleText.setText(getString(R.string.welcome_note));
                introLayout.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.GONE);
                mainStepLayout.setVisibility(View.GONE);
            } else if (index == 4) {
                introLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.VISIBLE);
                mainStepLayout.setVisibility(View.GONE);
                setMainStepBackground(true);
            }
        } else if (mode == 2) {
            // Mode 2 always shows the step layout; its last page (index 2) changes the title to
            // the sharing prompt, which matches onClick saving the baby from that page.
            introLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
            mainStepLayout.setVisibility(View.VISIBLE);
            if (index == 0 || index == 1) {
                titleText.setText(getString(R.string.new_baby));
            } else if (index == 2) {
                titleText.setText(getString(R.string.share_with_partner));
            }
        } else if (mode == 3) {
            introLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
            mainStepLayout.setVisibility(View.GONE);
            skipText.setText(R.string.done);
            setMainStepBackground(true);
        }

        // 触发当前页面片段的UI刷新
        try {
            // The fragment is refreshed only after the activity chrome is updated; an index
            // outside the list for the current mode throws, and the exception is printed instead
            // of crashing.
            fragments.get(index).refreshUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载婴儿列表
     *
     * 找到活跃的婴儿时切换到该婴儿并打开主界面，否则检查是否有加入邀请。
     */
    private void loadBabyList() {
        // 发起异步请求加载婴儿列表
        BabyRepository.loadBabyList(this, new BabyRepository.BabyLoadCallback() {

            @Override
            public void onLoaded(List<BabyVo> babies) {
                // 根据加载到的婴儿列表找到一个活跃的婴儿
                BabyVo activeBaby = SessionState.findActiveBaby(babies);
                // Only a baby that SessionState reports as active counts; it becomes the current
                // baby and the guide ends on the main screen.
                if (SessionState.hasActiveBaby(babies) && activeBaby != null) {
                    // 如果找到了活跃的婴儿，则切换到该婴儿并更新UI
                    BabyManager.switchBaby(GuideActivity.this, activeBaby.babyId);
                    openMainScreen();
                } else {
                    // 否则检查是否有加入该婴儿的邀请
                    checkJoinInvitation(false);
                }
            }

            // A failed load is treated like an empty list, so the user can still be offered a
            // shared baby or the add-baby flow.
            @Override
            public void onLoadFailed(Exception exception) {
                // 如果加载婴儿列表失败，则检查是否有加入该婴儿的邀请
                checkJoinInvitation(false);
            }
        });
    }

    /**
     * 检查加入邀请
     *
     * 此方法用于根据当前用户邮箱检查是否有加入婴儿的邀请，有邀请时显示加入对话框。
     *
     * @param silent 为 true 时，没有邀请或请求失败不做处理；为 false 时打开新增婴儿的引导页并关闭当前页。
     */
    private void checkJoinInvitation(final boolean silent) {

        // 通过用户邮箱获取共享的婴儿信息
        BabyRepository.fetchSharedBabies(this, SessionState.getAuthEmail(this), new BabyRepository.BabyListCallback() {
            // A shared baby found for the signed-in email opens the join dialog and leaves this
            // screen open underneath.
            @Override
            public void onBabiesLoaded(List<BabyVo> babies) {
                // 找出一个活跃的婴儿
                BabyVo activeBaby = SessionState.findActiveBaby(babies);
                if (SessionState.hasActiveBaby(babies) && activeBaby != null) {
                    // 显示加入婴儿的对话框
                    BabyJoinDialogActivity.start(GuideActivity.this, activeBaby, false);
                } else if (!silent) {
                    // 如果没有找到活跃的婴儿并且不是静默模式，则显示引导页面
                    startGuideActivity(GuideActivity.this, 2, 2);
                    finishActivity();
                }
            }

            @Override
            public void onBabyListError(Exception error) {
                // Errors follow the same rule as an empty result: silent calls do nothing, others
                // move on to the add-baby flow.
                if (!silent) {
                    startGuideActivity(GuideActivity.this, 2, 2);
                    finishActivity();
                }
            }
        });
    }

    /**
     * 将婴儿信息保存到数据库。
     * 该方法首先验证婴儿对象是否有效，然后将其添加到远程数据库。
     * 根据不同的模式，该方法可能会执行不同的操作，如更新本地缓存、启动主界面等。
     * @param baby 要保存的婴儿对象。
     */
    private void persistBaby(BabyVo baby) {
        // An invalid baby returns with no message and no navigation.
        if (!BabyManager.isBabyValid(baby)) {
            return;
        }
        // The remote add is called on whatever thread this runs on, which may be an upload
        // callback; the code continues without waiting for a result.
        BabyRepository.addBaby(this, baby);
        if (mode == 1) {
            // Mode 1 also stores the new id in the local cache before leaving for the main screen.
            BabyManager.saveCachedBabyId(this, baby.babyId);
            openMainScreen();
        } else if (mode == 2) {
            messageHandler.sendEmptyMessage(2);
            BabyManager.switchBaby(this, baby.babyId);
            // With source type 1 the main screen is started directly, skipping openMainScreen and
            // therefore its LaunchTracker.markPrompted call; other source types go through
            // openMainScreen.
            if (sourceType == 1) {
                MainActivity.Companion.start(this, false);
                finishActivity();
            } else {
                openMainScreen();
            }
        }
    }

    private void showMessage(String msg) {
        // Safe to call from background threads, since the toast is shown only when the handler
        // processes code 4.
        Message message = new Message();
        message.what = 4;
        message.obj = msg;
        messageHandler.sendMessage(message);
    }

    /**
     * Mode 3 is started for a result with request code 477, so closeWithResult's code 478 reaches
     * the caller. Mode 1 enters without animation and modes 2 and 3 slide in from the right.
     */
    public static void startGuideActivity(Activity activity, int mode, int type) {
        Intent intent = new Intent(activity, GuideActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_SOURCE_TYPE, type);
        // 模式 3 需要返回结果
        if (mode == 3) {
            activity.startActivityForResult(intent, 477);
        } else {
            activity.startActivity(intent);
        }
        if (mode == 1) {
            activity.overridePendingTransition(0, 0);
        } else if (mode == 2 || mode == 3) {
            activity.overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
        }
    }

    // 显示提示数据
    private void showProgress(final String msg) {
        // Closes any current dialog first so that a new message replaces it instead of stacking a
        // second dialog.
        dismissProgress();
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true); // 不确定进度
            progressDialog.setCancelable(false); // 不可取消
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only in mode 3, where the join button starts it and onActivityResult forwards results
     * to it instead of to cloudHelper.
     */
    private UnbindController permissionHelper;

    // 启动 UnbindController 流程，成功后带结果关闭
    private void startPermissionFlow() {
        if (permissionHelper == null) {
            // Built once and reused; success closes with a result (478 in mode 3), and failure
            // leaves the screen unchanged.
            permissionHelper = new UnbindController(new GoogleSignInHelper.SignInCallback() {
                @Override
                public void onSuccess() {
                    closeWithResult(true);
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
        permissionHelper.startUnbind(this);
    }

    /**
     * 根据传入的布尔值设置 mainStepLayout（主步骤布局）的背景。
     *
     * true: shape_guide_next_btn
     * false: shape_guide_next_btn_black
     *
     * @param layout 一个布尔值，决定是否使用某种特定的背景样式
     */
    public void setMainStepBackground(boolean layout) {
        // showPage passes true for the end page in mode 1 and in mode 3, giving the step layout
        // the plain next-button background.
        mainStepLayout.setBackgroundResource(layout ? R.drawable.shape_guide_next_btn : R.drawable.shape_guide_next_btn_black);
    }

    /**
     * Replaces a null babyVo with a fresh object before returning it, so callers get a non-null
     * baby even if it was cleared.
     */
    public BabyVo getOrCreateBabyVo() {
        if (babyVo == null) {
            babyVo = new BabyVo();
        }
        return babyVo;
    }

    public ShareHelper getIconPicker() {
        if (iconPicker == null) {
            // Created once and cached; the callbacks write the chosen image into babyVo and tell
            // the colour page to update its icon, so this picker and fourthPage share the bitmap
            // through babyVo.
            iconPicker = new ShareHelper(this, new ShareHelper.ShareListener() {
                @Override
                public void onCamera() {
                }

                @Override
                public void onGallery() {
                    // Starting a gallery pick clears the previous bitmap and resets the icon on
                    // the colour page, which exists only in modes 1 and 2.
                    babyVo.babyIconBitmap = null;
                    if (fourthPage != null) {
                        fourthPage.resetIcon();
                    }
                }

                @Override
                public void onBitmapReady(Bitmap bitmap, int orientation) {
                    babyVo.babyIconBitmap = bitmap;
                    if (fourthPage != null) {
                        fourthPage.clearBabyIcon();
                    }
                }

                @Override
                public void onUriReady(Uri uri) {
                    // Only the URI is kept here; onSaveInstanceState stores it so the bitmap can
                    // be decoded again after the activity is recreated.
                    iconUri = uri;
                }

                @Override
                public void dismiss() {

                }

                @Override
                public void onPermissionGranted() {

                }
            });
        }
        return iconPicker;
    }

    // 上一页
    public void showPreviousPage() {
        // Does nothing on the first page, so callers must handle page 0 themselves, as onClick and
        // onKeyDown do by closing the screen.
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分发给子页面处理
        for (BaseGuideFragment fragment : fragments) {
            // Every page fragment sees each result first, whatever the request code, before the
            // activity's own handling below.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Mode 3 forwards only to the unbind flow and returns, so the sign-in helper, the 311/312
        // check and the icon picker are skipped there.
        if (mode == 3) {
            if (permissionHelper != null) {
                permissionHelper.onActivityResult(this, requestCode, resultCode, data);
            }
            return;
        }

        if (cloudHelper != null) {
            cloudHelper.onActivityResult(this, requestCode, resultCode, data);
        }
        // The request and result pair 311 and 312 ends the guide on the main screen.
        if (requestCode == 311 && resultCode == 312) {
            openMainScreen();
        }
        // getIconPicker creates the picker if needed, so the forwarded result is never dropped
        // because the picker was not built yet.
        getIconPicker().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background_layout:
                if (fragments != null && viewPager != null) {
                    // On the last page of mode 2 this control saves the baby; on other pages it
                    // moves forward only when the current fragment's isLastStep returns true.
                    if (mode == 2 && viewPager.getCurrentItem() == 2) {
                        BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                        saveBaby();
                    } else if (fragments.get(viewPager.getCurrentItem()).isLastStep()) {
                        BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                }
                break;
            case R.id.btn_back:
                ViewUtils.hideKeyboardFromActivity(this);
                if (mode == 3) {
                    finishActivity();
                } else if (mode == 1) {
                    showPreviousPage();
                } else if (mode == 2) {
                    // Mode 2 goes back a page, or on its first page logs and closes; mode 1 at
                    // page 0 stays put because showPreviousPage does nothing there.
                    if (viewPager.getCurrentItem() > 0) {
                        showPreviousPage();
                    } else {
                        BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                        finishActivity();
                    }
                }
                break;
            case R.id.btn_create_baby:
                BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                // The create path clears any saved baby, signs in with Google and then looks for
                // an existing or shared baby.
                startSaveTask(true, true);
                break;
            case R.id.btn_join_baby:
                BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                // In mode 3 this button runs the unbind flow; otherwise it saves the edited baby
                // and signs in with Google.
                if (mode == 3) {
                    startPermissionFlow();
                } else {
                    startSaveTask(true, false);
                }
                break;
            case R.id.btn_skip:
                BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                if (mode == 3) {
                    // 模式 3 直接关闭
                    finishActivity();
                } else {
                    // Skipping in modes 1 and 2 still saves the baby, but starts the sign-in with
                    // withGoogle false.
                    startSaveTask(false, false);
                }
                break;
            // 跳转到 viewPager 下一页
            case R.id.main_next_btn:
                BabyEventLogger.logLongMessage(GuideActivity.this, getTrackingKey(), StringDecoder.decode("", ""));
                try {
                    // Advances without checking the current fragment; any exception from the pager
                    // is printed and ignored.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Nothing happens here beyond the base class; views and data are set up in initViews and
        // initData.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an icon upload still pending when the activity is destroyed and releases the
        // picker so a later getIconPicker builds a new one.
        if (iconUploadTask != null) {
            iconUploadTask.cancel();
            iconUploadTask = null;
        }
        if (iconPicker != null) {
            iconPicker.release();
            iconPicker = null;
        }
    }

    // 返回键：回到上一页或关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the pager only: one page back, or close on page 0 in every mode,
        // which in mode 2 skips the log that the back button writes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewPager.getCurrentItem() > 0) {
                showPreviousPage();
            } else {
                finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 分发给子页面处理
        for (BaseGuideFragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to a new BabyVo when the bundle has none, keeping babyVo non-null for the
        // pages and the picker.
        if ((babyVo = (BabyVo) savedInstanceState.getParcelable(STATE_BABY)) == null) {
            babyVo = new BabyVo();
        }
        currentPage = savedInstanceState.getInt(STATE_PAGE, 0);
        // Uses viewPager, so initViews must already have run when state is restored.
        viewPager.setCurrentItem(currentPage);

        iconUri = savedInstanceState.getParcelable(STATE_ICON_URI);
        // The icon is decoded as a square the size of guide_baby_icon_size, for example a 96 px
        // dimension gives a 96 by 96 ARGB_8888 bitmap.
        int babySize = (int) getResources().getDimension(R.dimen.guide_baby_icon_size);
        if (iconUri != null) {
            babyVo.babyIconBitmap = BitmapHelper.decodeScaledBitmap(this, babySize, babySize, iconUri, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * 当系统要保存Activity的瞬时状态时调用此方法。
     * 此方法用于保存Activity在意外终止（如屏幕旋转、内存不足等情况）前的状态，
     * 以便在Activity重新创建时恢复。
     *
     * @param outState 用于存放Activity状态的Bundle。
     */
    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the baby parcel can throw; the exception is printed so the base state saved by
        // super is still kept.
        try {
            if (babyVo != null) {
                outState.putParcelable(STATE_BABY, babyVo);
            }
            outState.putInt(STATE_PAGE, currentPage);
            if (iconUri != null) {
                outState.putParcelable(STATE_ICON_URI, iconUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewPager);
        // mainStepLayout, the background_layout container, is also the click target for the next
        // or save step.
        mainStepLayout = findViewById(R.id.background_layout);
        titleText = findViewById(R.id.guide_title);

        firstDot = findViewById(R.id.point_view_1);
        secondDot = findViewById(R.id.point_view_2);
        thirdDot = findViewById(R.id.point_view_3);
        fourthDot = findViewById(R.id.point_view_4);
        dotsLayout = findViewById(R.id.dots_layout);

        backButton = findViewById(R.id.btn_back);

        introLayout = findViewById(R.id.guide_intro_layout);
        endLayout = findViewById(R.id.guide_end_layout);
        joinButton = findViewById(R.id.btn_join_baby);

        // btn_skip is read as a TextView so showPage can relabel it in mode 3, while skipButton is
        // the main_next_btn view.
        skipText = findViewById(R.id.btn_skip);
        createButton = findViewById(R.id.btn_create_baby);
        skipButton = findViewById(R.id.main_next_btn);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_guide;
    }

    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        // Missing extras default to mode 1 and source type 1, so a bare launch runs the full
        // guide.
        mode = getIntent().getIntExtra(EXTRA_MODE, 1);
        sourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 1);

        // initData depends on the views found in initViews; if they are null these listener calls
        // throw.
        mainStepLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);

        joinButton.setOnClickListener(this);

        skipText.setOnClickListener(this);
        // 创建 baby
        createButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        fragments = new ArrayList<>();
        // The list order is the page order: in mode 2 the entry pages shift down to indices 0 to
        // 2, which is why showPage and onClick handle page indices per mode.
        if (mode == 3) {
            fragments.add(fifthPage = new EmptyGuideFragment());
        } else if (mode == 2) {
            fragments.add(secondPage = new BabyInfoFragment());
            fragments.add(thirdPage = new BabyDatesFragment());
            fragments.add(fourthPage = new BabyFrameColorFragment());
        } else {
            fragments.add(firstPage = new InfoGuideFragment());
            fragments.add(secondPage = new BabyInfoFragment());
            fragments.add(thirdPage = new BabyDatesFragment());
            fragments.add(fourthPage = new BabyFrameColorFragment());
            fragments.add(fifthPage = new EmptyGuideFragment());
        }

        pagerAdapter = new GuidePagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is applied by hand before the listener is added, since no page-selected event
        // would arrive for the starting page.
        showPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, by swipe or by setCurrentItem, runs showPage, which keeps
                // currentPage in step for onSaveInstanceState.
                showPage(position);
            }
        });
        // 已登录时静默检查加入邀请
        if (mode == 2 && SessionState.isAuthenticated(this)) {
            checkJoinInvitation(true);
        }
    }

    @Override
    public void setupStatusBar() {
        // Applies the default window insets to the content and uses dark status bar icons on a
        // light background.
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, true);
    }

    /**
     * Returns the prebuilt fragment instances rather than creating new ones, so the activity's
     * fields such as fourthPage point at the fragments the pager shows.
     */
    private static class GuidePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private List<BaseGuideFragment> fragments;

        public GuidePagerAdapter(List<BaseGuideFragment> fragments, FragmentManager fm) {
            super(fm);
            // Keeps the same list object the activity built instead of copying it.
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size(); // 分页数量
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }
}
