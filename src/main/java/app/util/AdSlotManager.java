/*
 * Places banner and native card ads into the slots of a paged view as the user scrolls.
 * registerSlot records one AdsConfig per page position and starts a first load of the matching ad
 * kind. onPageScrolled then sends the visible page, and during a swipe the next page, through
 * showAdForPosition. That method moves the shared banner or card ad into the page's container and
 * empties the slot it left. currentBannerConfig and currentCardConfig hold the slot each ad kind
 * last moved to, and the callbacks set in registerAdCallbacks act on those slots when an ad
 * becomes ready, closes or is released.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.ads.ActivityAdLoader;
import app.ads.CachedAdLoader;
import app.text.StringDecoder;
import simple.babytracker.newbornfeeding.babycare.ads.BannerAds;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AdSlotManager {

    /**
     * Called from the onRelease callback of either ad kind, after the released slot has been
     * cleared or scheduled for clearing.
     */
    public interface AdListener {
        void onFinished();
    }

    private AdListener listener;
    /**
     * Slots keyed by page position; registering the same position again replaces its config.
     */
    private final HashMap<Integer, AdsConfig> configs = new HashMap<>();

    /**
     * Slot the card ad was last moved into by showAdForPosition; null until a card position is
     * first shown, and read by the native callbacks.
     */
    private AdsConfig currentCardConfig;
    private AdsConfig currentBannerConfig;

    /**
     * Flags that let registerSlot start at most one initial load per ad kind for this manager;
     * later loads come from showAdForPosition.
     */
    private boolean  bannerAdInitialized;
    private boolean  cardAdInitialized;

    /**
     * Describes one slot: its page position, whether it takes the card ad rather than the banner,
     * and the container the ad is shown in. Equality and hash cover all three fields.
     */
    public static final class AdsConfig {
        private int position;
        private boolean isCard;
        private ViewGroup viewGroup;

        public final int getPosition() {
            return this.position;
        }

        public final ViewGroup getViewGroup() {
            return this.viewGroup;
        }

        public final boolean isCard() {
            return this.isCard;
        }

        /**
         * A null viewGroup is rejected by the Kotlin null check, so getViewGroup on a constructed
         * config is never null.
         */
        public AdsConfig(int position, boolean isCard, ViewGroup viewGroup) {
            Intrinsics.checkNotNullParameter(viewGroup, StringDecoder.decode("", ""));
            this.position = position;
            this.isCard = isCard;
            this.viewGroup = viewGroup;
        }


        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (!(object instanceof AdsConfig)) {
                return false;
            } else {
                AdsConfig other = (AdsConfig)object;
                if (this.position != other.position) {
                    return false;
                } else if (this.isCard != other.isCard) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.viewGroup, other.viewGroup);
                }
            }
        }

        @Override
        public int hashCode() {
            return ((Integer.hashCode(this.position) * 31 + Boolean.hashCode(this.isCard)) * 31
                    + this.viewGroup.hashCode());
        }

        @Override
        public String toString() {
            return "AdsConfig(position=" + this.position + ", isCard=" + this.isCard + ", viewGroup=" + this.viewGroup + ')';
        }

    }

    /**
     * Returns true when config already sits at newPosition, which tells the caller the ad is
     * already in place. When config is at another position, its container is emptied and set to
     * GONE, and false is returned. A null config also returns false, so the first slot shown
     * always loads.
     */
    private final boolean clearSlotIfChanged(AdsConfig config, int newPosition) {
         if(config != null) {
             if(newPosition != config.getPosition()) {
                 config.getViewGroup().removeAllViews();
                 config.getViewGroup().setVisibility(
                         View.GONE);
             } else {
                 return true;
             }
         }

        return false;
    }

    /**
     * Positions 1 and 3 take the native card ad; every other position, including 0 and 2, takes
     * the banner.
     */
    private final  boolean isCardPosition(int position) {
        return position ==1 || position == 3;
    }

    /**
     * Unregistered positions are ignored. Example: the card is showing at 1 and the user reaches
     * 3. clearSlotIfChanged empties slot 1 and returns false, slot 3 becomes current, and the
     * native ad is loaded and shown there. Reaching 3 again while it is current returns early, so
     * nothing reloads.
     */
    private final void showAdForPosition(Activity activity, int position) {
        AdsConfig cfg = (AdsConfig)this.configs.get(position);
        if (cfg != null) {
            if(cfg.isCard()) {
                if(clearSlotIfChanged(
                currentCardConfig, position))
                    return;
                currentCardConfig = cfg;
                // Load is issued before show on every slot change, and onReady shows again into
                // whatever slot is current once loading completes.
                NativeAds.Companion.getInstance().load(activity);
                NativeAds.Companion.getInstance().show(activity, cfg.getViewGroup());
            } else {
                if(clearSlotIfChanged(currentBannerConfig, position))
                    return;
                currentBannerConfig = cfg;
                BannerAds.Companion.getInstance().load(activity);
                BannerAds.Companion.getInstance().show(activity, cfg.getViewGroup());
            }
        }
    }

    /**
     * The card or banner choice is fixed from the position when the slot is registered, and the
     * same rule decides which ad kind gets its one-time load.
     */
    public void registerSlot(Activity activity, int position, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");

        this.configs.put(position, new AdsConfig(position, this.isCardPosition(position), viewGroup));
        if(this.isCardPosition(position)) {
            if(!cardAdInitialized)
                NativeAds.Companion.getInstance().load(activity);
            cardAdInitialized =true;
        } else {
            if(!bannerAdInitialized)
                BannerAds.Companion.getInstance().load(activity);
            bannerAdInitialized = true;
        }

    }

    public final AdListener getListener() {
        return listener;
    }

    public final AdsConfig getCurrentBannerConfig() {
        return currentBannerConfig;
    }
    public final AdsConfig getCurrentCardConfig() {
        return currentCardConfig;
    }


    /**
     * Installs listeners on the two ad singletons. Each callback reads the current slot when it
     * runs, so it follows whichever slot showAdForPosition chose last. The activity passed here
     * stays referenced by both listeners and is the one onReady shows into.
     */
    public void registerAdCallbacks(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        BannerAds.Companion.getInstance().setListener(new ActivityAdLoader.Listener() {
            private static final void hideView(AdSlotManager.AdsConfig it) {
                it.getViewGroup().setVisibility(View.GONE);
            }

            // Emptying happens at once, while hiding is posted to the container's queue and so
            // happens on a later UI-thread pass.
            private static final void clearAndHide(final AdSlotManager.AdsConfig slotConfig) {
                 slotConfig.getViewGroup().removeAllViews();
                 slotConfig.getViewGroup().post(() -> {
                   hideView(slotConfig);
                });
            }

           // Clearing is posted to the container instead of running inline, then the external
           // listener is notified. Any exception thrown here, including one from the listener, is
           // swallowed.
           @Override
           public void onRelease() {
                try {
                    AdSlotManager.AdsConfig config = AdSlotManager.this.getCurrentBannerConfig();
                    if (config != null) {
                        config.getViewGroup().post(()-> {
                            clearAndHide(config);
                        });
                    }

                    AdListener adListener = AdSlotManager.this.getListener();
                    if (adListener != null) {
                        adListener.onFinished();
                    }
                } catch (Exception e) {
                }

            }

            // Unlike onRelease, the banner slot is emptied and hidden at once on the calling
            // thread.
            @Override
            public void onClose() {
                AdsConfig config = AdSlotManager.this.getCurrentBannerConfig();
                if (config != null) {
                    config.getViewGroup().removeAllViews();
                    config.getViewGroup().setVisibility(View.GONE);
                }
            }

            // Does nothing while no banner slot has been shown yet, so a banner that finishes
            // loading early stays unshown until a later show call.
            @Override
            public void onReady() {
               AdsConfig  config = AdSlotManager.this.getCurrentBannerConfig();
                if (config != null) {
                    BannerAds.Companion.getInstance().show(activity, config.getViewGroup());
                }
            }
        });
        NativeAds.Companion.getInstance().setListener(new CachedAdLoader.Listener() {
            @Override
            public void onRelease() {
                // Hides and empties the card slot synchronously, then notifies the listener;
                // exceptions are swallowed as in the banner callback.
                try {
                    AdSlotManager.AdsConfig config = AdSlotManager.this.getCurrentCardConfig();
                    if (config != null) {
                        config.getViewGroup().setVisibility(View.GONE);
                        config.getViewGroup().removeAllViews();
                    }

                    AdListener adListener = AdSlotManager.this.getListener();
                    if (adListener != null) {
                        adListener.onFinished();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onClose() {
                AdsConfig config = AdSlotManager.this.getCurrentCardConfig();
                if (config != null) {
                    config.getViewGroup().removeAllViews();
                    config.getViewGroup().setVisibility(View.GONE);
                }

            }

            @Override
            public void onReady() {
                AdsConfig config = AdSlotManager.this.getCurrentCardConfig();
                if (config != null) {
                    NativeAds.Companion.getInstance().show(activity, config.getViewGroup());
                }
            }

        });
    }

    /**
     * Destroys the banner and clears the native ad; the registered configs and current-slot fields
     * keep their values.
     */
    public void releaseAds(Activity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        BannerAds.Companion.getInstance().destroy(context);
        NativeAds.Companion.getInstance().clear(context);
    }

    /**
     * Only whether the offset is positive matters here: a positive offset means the next page is
     * partly visible, so its slot is prepared as well.
     */
    public void onPageScrolled(Activity activity, int position, float positionOffset, int positionOffsetPixels) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.showAdForPosition(activity, position);
        if ((double)positionOffset > 0.0) {
            int nextPos = position + 1;
            // The next position is tried only while it is below the count of registered slots;
            // with slots 0 to 3 registered, scrolling on page 3 never tries 4.
            if (nextPos < this.configs.size()) {
                this.showAdForPosition(activity, nextPos);
            }
        }

    }
    /**
     * Replaces any earlier listener; null stops the onFinished notifications.
     */
    public final void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
