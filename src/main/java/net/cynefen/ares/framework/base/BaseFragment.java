/*
 * Gives each fragment a fixed creation sequence and a ButterKnife binding whose lifetime matches
 * the fragment's view: it is bound in onCreateView and released in onDestroyView. Subclasses
 * supply the layout and override only the hooks they need; the empty onClick lets a subclass
 * register the fragment itself as a click listener.
 */
package net.cynefen.ares.framework.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates getLayoutId, binds it with ButterKnife and then runs decodeArguments, initView,
 * initData and setListener in that order.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    public void decodeArguments() {
    }

    public void initView(View root) {
    }

    public void initData() {
    }

    public void setListener() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        // Binding runs before the hooks, so bound view fields are already set when
        // decodeArguments, initView and the rest read them.
        mUnbinder = ButterKnife.bind(this, root);
        decodeArguments();
        initView(root);
        initData();
        setListener();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binder is null if no view was ever created, and clearing it stops a second unbind.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
