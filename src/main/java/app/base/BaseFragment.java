package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates getLayoutResId(), then runs bindViews(), initViews(),
 * initData() and setupStatusBar() once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        initViews();
        initData();
        setupStatusBar();
    }

    public <T extends View> T findView(int id) {
        return requireView().findViewById(id);
    }

    public abstract int getLayoutResId();

    public abstract void bindViews();

    public void initViews() {
    }

    public void initData() {
    }

    public void setupStatusBar() {
    }
}
