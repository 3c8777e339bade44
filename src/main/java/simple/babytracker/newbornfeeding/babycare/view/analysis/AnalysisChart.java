/*
 * Base view for analysis charts: both constructors inflate a subclass-chosen layout into this
 * ConstraintLayout and pass the inflated root to the subclass for binding.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import simple.babytracker.newbornfeeding.babycare.R;

public abstract class AnalysisChart extends ConstraintLayout {


    public AnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated without attaching, then added explicitly, so the layout root becomes a child of
        // this view.
        View view = LayoutInflater.from(getContext()).inflate(getLayout(),this,false);
        addView(view);
        bindView(view);
        RecyclerView recyclerView = view.findViewById(R.id.tag_rv);
    }

    /**
     * Called during the superclass constructor, before subclass fields are initialized.
     */
    public abstract int getLayout();

    public abstract void bindView(View view);

    public AnalysisChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

}
