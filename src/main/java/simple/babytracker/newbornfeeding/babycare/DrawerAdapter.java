/*
 * Drives a drawer menu list in a RecyclerView from a list of DrawerItem rows, one selected index
 * and a click callback. Each bind styles the row as selected or not by comparing its position with
 * selectedIndex, and shows or hides the red dot from the item's flag. A click stores the new index
 * through setSelectedIndex, which redraws every row, and then passes the position to the callback.
 * setRedDot changes one item's flag in place and redraws only that row. DrawerViewHolder finds
 * each child view on first use and reuses it afterwards.
 */
package simple.babytracker.newbornfeeding.babycare;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.LazyKt;
import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
   /**
    * Compared with each bound position, so a value outside 0..size-1, such as -1, leaves no row
    * highlighted.
    */
   private int selectedIndex;
   private List<DrawerAdapter.DrawerItem> items;
   /**
    * Called with the clicked position, after the new selection has been stored.
    */
   private Function1<? super Integer, Unit> onItemClick;

   public DrawerAdapter(int selectedIndex, List<DrawerAdapter.DrawerItem> items, Function1<? super Integer, Unit> onItemClick) {
      this.selectedIndex = selectedIndex;
      this.items = items;
      this.onItemClick = onItemClick;
   }

   /**
    * The selection is stored and a full redraw requested before the callback runs, so the
    * highlight change is already queued whatever the callback does.
    */
   private static final void handleClick(DrawerAdapter adapter, int position, View view) {
      adapter.setSelectedIndex(position);
      adapter.onItemClick.invoke(position);
   }

   @Override
   public void onBindViewHolder(DrawerViewHolder holder, int position) {
      DrawerAdapter.DrawerItem item = items.get(position);
      // Both branches set the background, icon, text color and alpha because holders are recycled:
      // a row bound as selected earlier must have all four reset when it is reused for an
      // unselected position.
      if (position == selectedIndex) {
         holder.getBackgroundLayout().setBackgroundResource(R.drawable.bg_drawer_item_selected);
         holder.getIconView().setImageResource(item.getIconSelect());
         holder.getTitleView().setTextColor(androidx.core.content.ContextCompat.getColor(holder.getTitleView().getContext(), R.color.drawer_item_text_selected));
         holder.getTitleView().setAlpha(1.0F);
      } else {
         holder.getIconView().setImageResource(item.getIcon());
         holder.getBackgroundLayout().setBackground(null);
         holder.getTitleView().setTextColor(androidx.core.content.ContextCompat.getColor(holder.getTitleView().getContext(), R.color.drawer_item_text));
         holder.getTitleView().setAlpha(0.6F);
      }

      holder.getTitleView().setText(item.getName());
      // 0 and 8 are View.VISIBLE and View.GONE, so a hidden dot also gives up its layout space.
      holder.getRedDot().setVisibility(item.getShowRed() ? 0 : 8);
      // The lambda captures the position of this bind, and each rebind replaces the listener a
      // recycled view had before.
      holder.getBackgroundLayout().setOnClickListener(view -> handleClick(this, position, view));
   }

   @Override
   public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row itself; passing parent still lets
      // the row's layout params apply.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_menu, parent, false);
      return new DrawerViewHolder(view);
   }

   /**
    * A full redraw restyles both the previously selected row and the new one.
    */
   public final void setSelectedIndex(int newIndex) {
      this.selectedIndex = newIndex;
      this.notifyDataSetChanged();
   }

   /**
    * A null flag or index -1 does nothing; any other index is used directly as a list position.
    */
   public final void setRedDot(Boolean showRed, int index) {
      if (showRed != null && index != -1) {
         this.items.get(index).setShowRed(showRed);
         this.notifyItemChanged(index);
      }

   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public static final class DrawerViewHolder extends RecyclerView.ViewHolder {
      private final View rootView;
      /**
       * Each delegate runs its findViewById once, on the first getter call, and returns the stored
       * view afterwards.
       */
      private final kotlin.Lazy iconViewDelegate;
      private final kotlin.Lazy titleViewDelegate;
      private final kotlin.Lazy backgroundLayoutDelegate;
      private final kotlin.Lazy redDotDelegate;

      public DrawerViewHolder(View rootView) {
         super(rootView);
         this.rootView = rootView;
         this.iconViewDelegate = LazyKt.lazy(() -> createIconView(this));
         this.titleViewDelegate = LazyKt.lazy(() -> createTitleView(this));
         this.backgroundLayoutDelegate = LazyKt.lazy(() -> createBackgroundLayout(this));
         this.redDotDelegate = LazyKt.lazy(() -> createRedDot(this));
      }

      /**
       * If the layout has no such id, findViewById yields null and the getter returns null.
       */
      private static final TextView createTitleView(DrawerViewHolder holder) {
         View it = holder.rootView.findViewById(R.id.item_title);
         return (TextView)it;
      }

      private static final ImageView createIconView(DrawerViewHolder holder) {
         View it = holder.rootView.findViewById(R.id.item_icon);
         return (ImageView)it;
      }

      private static final ConstraintLayout createBackgroundLayout(DrawerViewHolder holder) {
         View it = holder.rootView.findViewById(R.id.item_layout);
         return (ConstraintLayout)it;
      }

      /**
       * No cast, so any view type works as the dot.
       */
      private static final View createRedDot(DrawerViewHolder holder) {
         View it = holder.rootView.findViewById(R.id.red_dot);
         return it;
      }

      public final TextView getTitleView() {
         return (TextView)this.titleViewDelegate.getValue();
      }

      public final ImageView getIconView() {
         return (ImageView)this.iconViewDelegate.getValue();
      }

      public final ConstraintLayout getBackgroundLayout() {
         return (ConstraintLayout)this.backgroundLayoutDelegate.getValue();
      }

      public final View getRedDot() {
         return (View)this.redDotDelegate.getValue();
      }
   }

   /**
    * Row model for the adapter; only showRed can change after construction.
    */
   public static final class DrawerItem {
      private String name;
      private int iconSelect;
      private int icon;
      private boolean showRed;

      // showRed defaults to false (the bit-8 form below).
      public DrawerItem(String name, int iconSelect, int icon) {
         this(name, iconSelect, icon, false, 8, null);
      }

      public DrawerItem(String name, int iconSelect, int icon, boolean showRed) {
         this.name = name;
         this.iconSelect = iconSelect;
         this.icon = icon;
         this.showRed = showRed;
      }

      public final String getName() {
         return this.name;
      }

      public final int getIconSelect() {
         return this.iconSelect;
      }

      public final int getIcon() {
         return this.icon;
      }

      public final boolean getShowRed() {
         return this.showRed;
      }

      public final void setShowRed(boolean showRed) {
         this.showRed = showRed;
      }

      // When bit 8 of the mask is set, showRed falls back to false.
      public DrawerItem(String name, int iconSelect, int icon, boolean showRed, int defaultsMask, DefaultConstructorMarker marker) {
         this(name, iconSelect, icon, (defaultsMask & 8) != 0 ? false : showRed);
      }

      @Override
      public String toString() {
         return "DrawerListVo(name=" + this.name + ", iconSelect=" + this.iconSelect + ", icon=" + this.icon + ", showRed=" + this.showRed + ')';
      }

      @Override
      public int hashCode() {
         // Starting from 0 makes the first step just name.hashCode(), so name must be non-null;
         // e.g. name hash 1, iconSelect 2, icon 3, showRed false (hash 1237) gives
         // ((1*31+2)*31+3)*31+1237 = 33043.
         int result = 0;
         result = result * 31 + this.name.hashCode();
         result = (result * 31 + Integer.hashCode(this.iconSelect)) * 31 + Integer.hashCode(this.icon);
         return result * 31 + Boolean.hashCode(this.showRed);
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof DrawerAdapter.DrawerItem)) {
            return false;
         } else {
            DrawerAdapter.DrawerItem item = (DrawerAdapter.DrawerItem)other;
            // Intrinsics.areEqual compares the names null-safely; the int and boolean fields are
            // compared directly.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, item.name)) {
               return false;
            } else if (this.iconSelect != item.iconSelect) {
               return false;
            } else if (this.icon != item.icon) {
               return false;
            } else {
               return this.showRed == item.showRed;
            }
         }
      }
   }
}
