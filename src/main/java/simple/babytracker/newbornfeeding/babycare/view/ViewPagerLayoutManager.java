package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i_2;
import androidx.recyclerview.widget.j_2;

import app.text.StringDecoder;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private static final String TAG = StringDecoder.decode("", "");
    private RecyclerView recyclerView;
    private OnPageChangeListener pageListener;
    private int scrollDelta;
    private CenterSnapHelper snapHelper;
    private int pageOffset = 0;
    private boolean scrollEnabled = true;

    private RecyclerView.q_2 scrollListener= new RecyclerView.q_2() {

        @Override
        public void a(View view) {
            if(scrollDelta>=0){
                //forward
                if(pageListener!=null)pageListener.onPageScrolled(true, D0(view));
            }else{
                if(pageListener!=null)pageListener.onPageScrolled(false, D0(view));
            }
        }

        @Override
        public void b(View view) {
            if(pageListener!=null && k0()==1){
                pageListener.onScrollIdle();
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation, int pageMargin) {
        super(context, orientation, false);
        pageOffset = pageMargin;
        initSnapHelper();
    }

    private void initSnapHelper(){
        snapHelper = new CenterSnapHelper();
    }

    @Override
    public void B1(int state) {
        try {
            switch (state) {
                case 0: {
                    View centerView = snapHelper.g(this);
                    if (centerView == null) {
                        if(pageListener!=null){
                            pageListener.onPageSelected(w()-1, true);
                        }
                        return;
                    }


                    int pos = this.D0(centerView);
                    if (pageListener != null) {
                        pageListener.onPageSelected(pos, pos==w()-1);
                    }

                    break;
                }
                case 1: {
                    View centerView =snapHelper.g(this);

                    if (centerView==null) {
                        return;
                    }

                    int pos = D0(centerView);
                    break;
                }
                case 2: {
                    View centerView =snapHelper.g(this);

                    if (centerView==null) {
                        return;
                    }

                    int pos = D0(centerView);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean L() {
        if(!scrollEnabled) return false;
        return super.L();
    }

    @Override
    public boolean M() {
        if(!scrollEnabled)return false;
        return super.M();
    }

    @Override
    public int U1(int dx, RecyclerView.v_2 recycler, RecyclerView.A_2 state) {
        scrollDelta = dx;
        return super.U1(dx, recycler, state);
    }

    @Override
    public void V1(int position) {
        super.V1(position);
    }

    @Override
    public int W1(int dy, RecyclerView.v_2 recycler, RecyclerView.A_2 state) {
        scrollDelta = dy;
        return super.W1(dy, recycler, state);
    }

    @Override
    public void d1(RecyclerView view) {
        super.d1(view);
        snapHelper.b(view);
        recyclerView = view;
        recyclerView.j(scrollListener);
    }

    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void u1(RecyclerView.v_2 recycler, RecyclerView.A_2 state) {
        try {
            super.u1(recycler, state);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position, boolean isBottom);
        void onPageScrolled(boolean isForward, int position);
        void onScrollIdle();
    }

    public class CenterSnapHelper extends j_2 {
        private i_2 verticalHelper;
        private i_2 horizontalHelper;

        private  i_2 getHorizontalHelper(RecyclerView.o_2 layoutManager) {
            if (horizontalHelper == null) {
                horizontalHelper = i_2.a(layoutManager);
            }
            return horizontalHelper;
        }

        private  i_2 getVerticalHelper(RecyclerView.o_2 layoutManager) {
            if (verticalHelper == null) {
                verticalHelper = i_2.c(layoutManager);
            }
            return verticalHelper;
        }

        private int distanceToCenter(View targetView, i_2 helper) {
            return helper.g(targetView) - helper.m()-pageOffset;
        }

        private View findCenterView(RecyclerView.o_2 manager, i_2 helper) {
            try {
                if (manager instanceof LinearLayoutManager) {
                    int firstPosition = ((LinearLayoutManager) manager).y2();
                    boolean isLastItem = ((LinearLayoutManager) manager).z2() == manager.w() - 1;
                    if (firstPosition == -1||isLastItem) {
                        return null;
                    }
                    View firstView = manager.d0(firstPosition);
                    if (helper.d(firstView) >= helper.e(firstView) / 2 && helper.d(firstView) > 0) {
                        return firstView;
                    } else {
                        if (((LinearLayoutManager) manager).z2() == manager.w() - 1) {
                            return null;
                        }
                        return manager.d0(firstPosition + 1);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return super.g(manager);
        }

        @Override
        public int[] c(RecyclerView.o_2 layoutManager, View targetView) {
            int[] out = new int[2];
            try {
                if (layoutManager.L()) {
                    out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
                } else {
                    out[0] = 0;
                }
                if (layoutManager.M()) {
                    out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
                } else {
                    out[1] = 0;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return out;
        }

        @Override
        public View g(RecyclerView.o_2 layoutManager) {
            View snapView = null;
            if (layoutManager instanceof LinearLayoutManager) {
                if (layoutManager.L()) {
                    snapView = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
                } else {
                    snapView = findCenterView(layoutManager, getVerticalHelper(layoutManager));
                }
            }else {
                snapView = super.g(layoutManager);
            }
            return snapView;
        }
    }
}
