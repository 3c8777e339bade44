/*
 * Draws a horizontal pager that feels endless: it holds Integer.MAX_VALUE positions and opens in
 * the middle of them. setupPages creates the snapping ViewPagerLayoutManager and the
 * ViewPagerAdapter, then jumps to the middle position. The adapter asks the RendererProvider for a
 * new PageRenderer for each view holder and turns each adapter position into a signed offset from
 * that middle. scrollToPosition and setOnViewPagerListener do nothing until setupPages has run,
 * because both need the layout manager it creates.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ViewPager2 extends RecyclerView {

    private ViewPagerLayoutManager layoutManager;
    private ViewPagerAdapter adapter;
    private int offset;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshPages(){
        if(adapter!=null) adapter.notifyDataSetChanged();
    }

    @Override
    public void scrollToPosition(int position) {
        // Uses the margin as the start offset, so a page lands in the same place the snap helper
        // settles on after a fling.
        if(layoutManager!=null) layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void setOnViewPagerListener(ViewPagerLayoutManager.OnPageChangeListener onPageChangeListener){
        if(layoutManager!=null)layoutManager.setPageListener(onPageChangeListener);
    }

    /**
     * A null provider returns before any state is set, which leaves the view with no layout
     * manager or adapter.
     */
    public void setupPages(RendererProvider rendererProvider, int margin){
        if(rendererProvider==null)return;
        offset = margin;
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the margin becomes the manager's
        // pageOffset.
        layoutManager = new ViewPagerLayoutManager(getContext(), 0, offset);
        layoutManager.setInitialPrefetchItemCount(3);
        setLayoutManager(layoutManager);
        adapter = new ViewPagerAdapter(rendererProvider);
        setAdapter(adapter);
        // start in the middle of the endless item range
        scrollToPosition(1073741823);
    }

    public void setCurrentPage(int position, boolean smoothScroll){
        if(smoothScroll){
            this.smoothScrollToPosition(position);
        }else {
            scrollToPosition(position);
        }
    }

    public interface RendererProvider {
        PageRenderer createRenderer();
    }

    public abstract static class PageRenderer {
        public abstract void bindItem(int position, int data);

        public abstract View createItemView(ViewGroup parent, int viewType);
    }

    public static class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerHolder>{

        private RendererProvider provider;
        private int itemOffset = 0;

        public ViewPagerAdapter(RendererProvider provider){
            this.provider = provider;
        }

        @Override
        public void onBindViewHolder(ViewPagerHolder holder, int position) {
            // The second argument is the page's distance from the start position: 1073741825 binds
            // 2 and 1073741822 binds -1.
            holder.renderer.bindItem(position, position-1073741823);
        }

        @Override
        public ViewPagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets its own renderer, so a renderer can keep state for the one view it
            // created.
            PageRenderer renderer = provider.createRenderer();
            return new ViewPagerHolder(renderer, renderer.createItemView(parent, viewType));
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    public static class ViewPagerHolder extends RecyclerView.ViewHolder {
        public PageRenderer renderer;
        public ViewPagerHolder(PageRenderer renderer, View view) {
            super(view);
            this.renderer = renderer;
        }
    }
}
