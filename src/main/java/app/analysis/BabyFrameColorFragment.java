/*
 * Guide step where the user picks the baby avatar's frame color from the BabyColors palette in a
 * horizontal list, and taps the avatar to open the icon picker. initViews wires the list, then
 * waits for layout to measure its width. From that width it computes the item size and spacing and
 * passes them, with the saved color's index, to the adapter, which reports no items until then.
 * Picking a color writes its id into the shared BabyVo from BaseGuideFragment and logs it. The
 * avatar and its hint follow whether BabyVo holds a bitmap, and this step reports itself as the
 * last one.
 */
package app.analysis;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.theme.BabyColors;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.DrawableUtils;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * 功能：宝宝边框颜色选择页，设置头像边框颜色
 * 步骤：
 * 1. 展示预设颜色
 * 2. 维护当前选中颜色状态
 * 3. 记录选中的边框颜色
 * 约束：同时提供宝宝头像的编辑入口
 */
public class BabyFrameColorFragment extends BaseGuideFragment implements View.OnClickListener {

    private FrameColorAdapter colorAdapter;
    private ImageView babyIcon;
    private TextView iconHint;
    private int iconSize;
    private RecyclerView colorList;

    /**
     * With no bitmap in BabyVo, the default drawable and the first hint string are shown.
     * Otherwise Glide loads the bitmap and the second hint is shown.
     */
    private void refreshIcon() {
        if (getBabyVo().babyIconBitmap == null) {
            babyIcon.setImageResource(R.drawable.ic_baby_icon_default);
            iconHint.setText(getString(R.string.txt_edit_baby_icon));
        } else {
            Glide.with(babyIcon.getContext()).load(getBabyVo().babyIconBitmap).into(babyIcon);
            iconHint.setText(getString(R.string.txt_edit_baby_icon2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIcon();
    }

    @Override
    public void bindViews() {
        // initViews dereferences these fields, so they must be bound before it runs.
        colorList = (RecyclerView) findView(R.id.guide_baby_color_list);
        babyIcon = (ImageView) findView(R.id.event_latest_icon);
        iconHint = (TextView) findView(R.id.edit_baby_icon);
    }

    public String getPageTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.guide_babyframecolor;
    }

    @Override
    public void initViews() {
        babyIcon.setOnClickListener(this);
        // Pixel size derived from the dimension resource. It is used as both the width and the
        // height requested from the picker.
        iconSize = (int) getResources().getDimension(R.dimen.dp_70);
        colorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The listener maps the tapped list position to a color id through BabyColors and stores
        // it on BabyVo.
        colorList.setAdapter(colorAdapter = new FrameColorAdapter(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int index) {
                getBabyVo().babyFrameColorId = BabyColors.INSTANCE.getColorId(index);
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + getBabyVo().babyFrameColorId);
            }
        }));
        // Posting defers the work until after layout. Before layout the list width is 0 and the
        // item size would be 0.
        colorList.post(new Runnable() {
            @Override
            public void run() {
                float listWidth = colorList.getWidth();
                // 每个色块占 3.3 份宽度，色块间距占 1 份
                float itemWidth = listWidth / (BabyColors.INSTANCE.size() * 4.3F - 1.0F);
                // Sets the box size and preselects the index of the color already stored on
                // BabyVo.
                colorAdapter.setItemSize((int) (itemWidth * 3.3F), BabyColors.INSTANCE.indexOf(getBabyVo().babyFrameColorId));
                colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Every item except the last gets a right gap of one unit, so n boxes need
                        // only n-1 gaps, as the width formula assumes.
                        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                            outRect.right = (int) itemWidth;
                        } else {
                            outRect.right = 0;
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean isLastStep() {
        return true;
    }

    @Override
    public void refreshUi() {
        refreshIcon();
    }

    /**
     * Does nothing once the fragment is detached. It passes whether BabyVo already holds a bitmap,
     * and uses the same size for width and height.
     */
    public void openIconEditor() {
        if (!this.isAdded()) {
            return;
        }
        getGuideController().showPickerDialog(iconSize, iconSize, getBabyVo().babyIconBitmap != null, false);
    }

    /**
     * Resets only the displayed image and hint. BabyVo's bitmap is left as it is.
     */
    public void resetIcon() {
        babyIcon.setImageResource(R.drawable.ic_baby_icon_default);
        iconHint.setText(getString(R.string.txt_edit_baby_icon));
    }

    /**
     * Does not change BabyVo itself. The avatar afterwards shows whatever bitmap BabyVo still
     * holds.
     */
    public void clearBabyIcon() {
        BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        refreshIcon();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only taps on the avatar are handled; other ids are ignored.
        if (viewId == R.id.event_latest_icon) {
            openIconEditor();
        }

    }

    public interface OnColorSelectedListener {
        void onColorSelected(int index);
    }

    public static class FrameColorAdapter extends RecyclerView.Adapter<FrameColorAdapter.ColorViewHolder> {
        private OnColorSelectedListener listener;
        /**
         * A value of -1 means the list has not been measured yet. getItemCount reports 0 until
         * setItemSize supplies a non-negative size.
         */
        private int itemSize = -1;
        private int selectedIndex = 0;

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_color_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {
            // Fresh square layout params on each bind make every color box itemSize on both sides.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemSize, itemSize);
            holder.colorBox.setLayoutParams(layoutParams);
            View colorBox = holder.colorBox;
            // The list position doubles as the palette index, so item order matches BabyColors
            // order.
            colorBox.setBackground(DrawableUtils.tintedDrawable(colorBox.getContext(), R.drawable.ic_baby_color_oval, BabyColors.INSTANCE.getColorValue(position)));
            if (selectedIndex == position) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }
            // The captured position stays correct because every selection change rebinds all rows
            // through notifyDataSetChanged.
            holder.colorBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
        }

        /**
         * Updates both values and rebinds all rows, which moves the check mark and applies the
         * size.
         */
        public void setItemSize(int itemSize, int selectedIndex) {
            this.itemSize = itemSize;
            this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemSize < 0 ? 0 : BabyColors.INSTANCE.size();
        }

        public FrameColorAdapter(OnColorSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps the current size and moves the selection. Tapping position 2 rebinds every row,
         * shows the check only on row 2, then reports index 2 to the listener.
         */
        public void selectItem(int position) {
            this.setItemSize(this.itemSize, position);
            if (this.listener != null) {
                this.listener.onColorSelected(position);
            }

        }


        class ColorViewHolder extends RecyclerView.ViewHolder {
            View checkMark;
            ConstraintLayout colorBox;

            public ColorViewHolder(View itemView) {
                super(itemView);
                // Each item view is expected to carry a check view and a ConstraintLayout box
                // under these ids.
                checkMark = itemView.findViewById(R.id.item2_check);
                colorBox = itemView.findViewById(R.id.line_event_container);
            }
        }
    }

}
