/*
 * A dialog that previews an image with a title, a subtitle and the current baby's icon and frame,
 * then shares a fresh JPEG screenshot of its scroll view. Callers fill a Builder, whose show
 * copies the values into a new dialog and displays it. onCreate binds the views, fills them and
 * sets listeners, and onStart styles the window. Each share button goes through saveImageThen: a
 * background thread writes the file and stores its path in imagePath, then posts a callback to the
 * UI thread, where createShareIntent reads that path. Sharing to a named package first checks that
 * the app is installed and can resolve the intent, and otherwise offers an install dialog.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import app.text.StringDecoder;

import com.zjlib.xsharelib.utils.XShareFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.util.BabyEventLogger;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import app.share2.AppLinkOpener;
import app.share2.AppUtils;
import app.share2.LocaleChecker;

import app.babycare.BabyManager;

import app.theme.BabyColors;



import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.common.ShareFileProvider;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import android.view.Gravity;

public class ShareImageDialog extends Dialog {

    private View closeView;
    private ImageView imageView;
    private View firstAppShareView;
    private View secondAppShareView;
    private View thirdAppShareView;
    private View moreShareView;
    private ConstraintLayout container;
    private TextView titleView;
    private View frameView;
    private FrameLayout imageShareLayout;
    /**
     * Kept separately from getContext() and used for package queries, starting activities,
     * resources and logging.
     */
    private Context context;
    private String title;
    private String subtitle;
    private ImageView babyIcon;
    private TextView subtitleView;
    /**
     * Only the preview shows this bitmap; the shared file is a new capture of scrollView, not this
     * bitmap.
     */
    private Bitmap bitmap;
    private NestedScrollView scrollView;

    public ShareImageDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses MATCH_DEFAULT_ONLY, so only activities that accept an implicit start count. A null
     * package manager or an empty list gives false.
     */
    private boolean isResolvable(Intent intent) {
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager != null) {
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && activities.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * This must run after setContentView, because each lookup searches the inflated
     * dialog_share_image layout; earlier lookups would return null.
     */
    private void bindViews() {
        this.imageView = this.findViewById(R.id.image);
        this.firstAppShareView = this.findViewById(R.id.share_to_facebook);
        this.secondAppShareView = this.findViewById(R.id.share_to_instagram);
        this.thirdAppShareView = this.findViewById(R.id.share_to_messenger);
        this.moreShareView = this.findViewById(R.id.share_more);
        this.container = this.findViewById(R.id.container);
        this.babyIcon = this.findViewById(R.id.babyIcon);
        this.titleView = this.findViewById(R.id.tvTitle);
        this.subtitleView = this.findViewById(R.id.tvSubtitle);
        this.frameView = this.findViewById(R.id.frameLayout);
        this.closeView = this.findViewById(R.id.btnClose);
        this.imageShareLayout = this.findViewById(R.id.flImageShare);
        this.scrollView = this.findViewById(R.id.scrollView);
    }

    /**
     * Both steps of the share wait for the saved image, so the intent is built only in the
     * callback, after imagePath has been set.
     */
    private void shareToPackage(String packageName) {
        this.saveImageThen(packageName, new Runnable() {
            public void run() {
                try {
                    Intent intent = ShareImageDialog.this.createShareIntent();
                    if (intent != null) {
                        // setPackage limits the chooser to one app, so isResolvable also catches
                        // an app that is installed but has no activity for this intent.
                        intent.setPackage(packageName);
                        if (ShareImageDialog.this.isResolvable(intent)) {
                            ShareImageDialog.this.context.startActivity(Intent.createChooser(intent, StringDecoder.decode("", "")));
                        } else {
                            ShareImageDialog.this.showInstallDialog(packageName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs from onStart, so it applies on every show, after the content view exists.
     */
    private void configureWindow() {
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.BottomInOutPop);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 17 is Gravity.CENTER and -1 is MATCH_PARENT, so the transparent window fills the
            // screen and its content stays centred.
            attributes.gravity = 17;
            attributes.width = -1;
            attributes.height = -1;
            window.setAttributes(attributes);
        }
    }

    /**
     * Each of the first three buttons shares to a fixed package and logs an event. The fourth
     * opens an unrestricted chooser, and close only dismisses.
     */
    private void setClickListeners() {
        View.OnClickListener firstAppClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                ShareImageDialog.this.shareToPackage(StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(ShareImageDialog.this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        };
        this.firstAppShareView.setOnClickListener(firstAppClickListener);


        View.OnClickListener secondAppClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                ShareImageDialog.this.shareToPackage(StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(ShareImageDialog.this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        };
        this.secondAppShareView.setOnClickListener(secondAppClickListener);
        View.OnClickListener thirdAppClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                ShareImageDialog.this.shareToPackage(StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(ShareImageDialog.this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        };
        this.thirdAppShareView.setOnClickListener(thirdAppClickListener);
        this.moreShareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareImageDialog.this.shareGeneric();
                BabyEventLogger.logLongMessage(ShareImageDialog.this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });
        this.closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareImageDialog.this.dismiss();
            }
        });
    }

    /**
     * The order matters: bindData and setClickListeners use fields that bindViews assigns, and a
     * different order would throw NullPointerException.
     */
    private void setupView() {
        this.bindViews();
        this.bindData();
        this.setClickListeners();
    }

    /**
     * Collects the display values before the dialog exists, since the dialog copies them once, at
     * construction.
     */
    public static class Builder {
        private Context context;
        private Bitmap bitmap;
        private String subtitle;
        private String title;


        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Later setter calls on this Builder do not affect the returned dialog, because
         * applyBuilder has already copied the fields.
         */
        public ShareImageDialog show(Context context) {
            this.context = context;
            ShareImageDialog dialog = new ShareImageDialog(context, this);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Runs before onCreate, so bindData sees these values when the dialog is first shown.
     */
    private void applyBuilder(Builder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.bitmap = builder.bitmap;
    }

    public ShareImageDialog(Context context, Builder builder) {
        this(context);
        applyBuilder(builder);
    }

    /**
     * The empty package name makes ensurePackageInstalled return false, so the image is always
     * saved and shown to the system chooser without any install check.
     */
    private void shareGeneric() {
        this.saveImageThen("", new Runnable() {
            public void run() {
                try {
                    Intent intent = ShareImageDialog.this.createShareIntent();
                    if (intent != null) {
                        ShareImageDialog.this.context.startActivity(Intent.createChooser(intent, StringDecoder.decode("", "")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Written on the saving thread and read in the posted callback. It holds the latest saved file
     * and stays at its previous value, null at first, when a save fails.
     */
    private String imagePath;

    /**
     * If imagePath is still null, new File throws NullPointerException, so this returns null and
     * both callers then start nothing.
     */
    private Intent createShareIntent() {
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""));
            File file = new File(this.imagePath);
            // A content Uri from FileProvider stands in for a file path here. The receiving app
            // reads it through the read grant added below, not by file access.
            Uri uri = FileProvider.getUriForFile(XShareFileProvider.l(this.context), ShareFileProvider.Companion.getAuthority(), file);
            intent.setDataAndType(uri, StringDecoder.decode("", ""));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String streamKey = StringDecoder.decode("", "");
            intent.putExtra(streamKey, uri);
            String textKey = StringDecoder.decode("", "");
            String text = StringDecoder.decode("", "");
            intent.putExtra(textKey, text);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A separate small dialog that names the missing app. It offers to open a link for it, to
     * share through the general chooser, or to cancel.
     */
    private void showInstallDialog(final String packageName) {
        try {
            String appName = "";
            final Dialog dialog = new Dialog(this.context);
            // 1 is Window.FEATURE_NO_TITLE. It is requested before setContentView, because Android
            // rejects feature requests once content is set.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.dialog_share_app_install);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // The display name comes from comparing the package against three fixed names. An
            // unknown package leaves appName empty, and the texts are formatted with that.
            if (packageName.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else if (packageName.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else if (packageName.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            }

            String titleText = String.format(this.context.getString(R.string.dialog_share_install_message), appName);
            String messageText = String.format(this.context.getString(R.string.dialog_share_install_content), appName);
            // The go button shows the app name in upper case; the title and message use it
            // unchanged.
            String goText = String.format(this.context.getString(R.string.dialog_share_install_love), appName.toUpperCase());
            TextView dialogTitleView = dialog.findViewById(R.id.dialog_share_install_tv_title);
            TextView dialogMessageView = dialog.findViewById(R.id.dialog_share_install_tv_message);
            TextView goView = dialog.findViewById(R.id.dialog_share_install_tv_go);
            AppLinkOpener.applyCancelStyle((TextView) dialog.findViewById(R.id.dialog_share_install_tv_cancel), this.context);
            // Right-align the texts for right-to-left layouts
            if (LocaleChecker.isRtl(this.context)) {
                dialogTitleView.setGravity(Gravity.RIGHT);
                dialogMessageView.setGravity(Gravity.RIGHT);
            }

            dialogTitleView.setText(titleText);
            dialogMessageView.setText(messageText);
            goView.setText(goText);
            dialog.show();
            // The listener is looked up after show; the views exist from setContentView, so the
            // order does not matter here.
            dialog.findViewById(R.id.dialog_share_install_tv_go).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    AppLinkOpener.openLink(ShareImageDialog.this.context, packageName);
                }
            });
            // This option drops the chosen app and falls back to shareGeneric, which saves a new
            // image first.
            dialog.findViewById(R.id.dialog_share_install_tv_love).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ShareImageDialog.this.shareGeneric();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dialog_share_install_tv_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Shows the install dialog and returns true when the target app is missing
    private boolean ensurePackageInstalled(String packageName) {
        // An empty or null package name skips the check completely, so generic sharing never
        // triggers the install dialog.
        if (!TextUtils.isEmpty(packageName) && !AppUtils.isPackageInstalled(this.context, packageName)) {
            this.showInstallDialog(packageName);
            return true;
        } else {
            return false;
        }
    }

    // Captures the scroll view, saves it as a JPEG file and runs the callback on the UI thread
    private void saveImageThen(final String packageName, final Runnable callback) {
        // When the app is missing, the install dialog is already showing, so nothing is captured
        // or saved and the callback never runs.
        if (!this.ensurePackageInstalled(packageName)) {
            // The capture happens on the UI thread before the worker starts, because views must be
            // drawn on the thread that owns them; the worker only compresses and writes.
            final Bitmap screenshot = ViewUtils.captureScrollViewBitmap(this.scrollView);
            (new Thread(new Runnable() {
                public void run() {
                    FileOutputStream stream = null;
                    try {
                        // The path is the app's external files directory plus a fixed prefix, the
                        // current time in milliseconds and a suffix. Saves made in different
                        // milliseconds therefore get different file names, and older files are
                        // never deleted here.
                        String path = ShareImageDialog.this.context.getExternalFilesDir(StringDecoder.decode("", "")) + File.separator + StringDecoder.decode("", "") + System.currentTimeMillis() + StringDecoder.decode("", "");
                        File file = new File(path);
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        stream = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG quality, so the file is large but keeps
                        // as much detail as JPEG can.
                        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        // Set only after compress returns. An exception before this line keeps the
                        // old path, so the callback may share an earlier image or nothing.
                        ShareImageDialog.this.imagePath = path;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.flush();
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Posting to container brings the callback back to the UI thread, which
                    // startActivity and dialog creation need. It is posted even when saving
                    // failed.
                    ShareImageDialog.this.container.post(new Runnable() {
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.run();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            })).start();

        }
    }

    /**
     * Posted so that it runs after layout, when scrollView has a real width; right after
     * setContentView the width would still be 0.
     */
    private void adjustImageSize() {
        this.scrollView.post(new Runnable() {
            public void run() {
                try {
                    int width = ShareImageDialog.this.scrollView.getWidth();
                    if (ShareImageDialog.this.bitmap.getWidth() > 0) {
                        // The image keeps the bitmap's aspect ratio at the scroll view's width.
                        // For example, a 1080×1920 bitmap in a 720 px wide view gets a height of
                        // 1920 / 1080 × 720 = 1280 px.
                        float height = ShareImageDialog.this.bitmap.getHeight() * 1.0F / ShareImageDialog.this.bitmap.getWidth() * width;
                        ViewGroup.LayoutParams layoutParams = ShareImageDialog.this.imageView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = (int) height;
                        ShareImageDialog.this.imageView.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Null or empty title and subtitle show as blank text rather than "null".
     */
    private void bindData() {
        if (this.bitmap != null) {
            this.imageView.setImageBitmap(this.bitmap);
        }

        this.titleView.setText(TextUtils.isEmpty(this.title) ? "" : this.title);
        this.subtitleView.setText(TextUtils.isEmpty(this.subtitle) ? "" : this.subtitle);
        // With a current baby, the frame gets a rounded stroke in that baby's frame colour and the
        // icon loads from the baby's image path, with a default drawable as fallback. With no
        // baby, the icon is hidden and the frame keeps its layout background.
        BabyVo baby = BabyManager.getCurrentBaby();
        if (baby != null) {
            try {
                Drawable background = DrawableUtils.createStrokeDrawable(-1, this.context.getResources().getDimension(R.dimen.dp_16), BabyColors.INSTANCE.getColor(baby.babyFrameColorId), this.context.getResources().getDimensionPixelSize(R.dimen.dp_2));
                this.frameView.setBackground(background);
            } catch (Exception e) {
                e.printStackTrace();
            }

            DrawableUtils.loadImage(this.babyIcon, baby.iconImagePath, R.drawable.icon_kid_yellow);
        } else {
            this.babyIcon.setVisibility(View.GONE);
        }

        this.adjustImageSize();
    }

    /**
     * Called once, on the first show, which happens inside Builder.show.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context dialogContext = this.getContext();
        Window window = this.getWindow();
        if (window != null) {
            // The no-title feature must be requested before setContentView just below; requesting
            // it afterwards throws.
            window.requestFeature(1);
        }

        this.setContentView(R.layout.dialog_share_image);
        this.setupView();
    }

    /**
     * Runs on each show after onCreate, so the window attributes are applied again every time the
     * dialog appears.
     */
    public void onStart() {
        super.onStart();
        this.configureWindow();
    }
}
