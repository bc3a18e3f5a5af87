package net.cynefen.ares.account.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lxj.xpopup.core.BasePopupView;

import java.util.List;

/**
 * The login screen's list of e-mails signed in with before, shown under the e-mail field.
 */
public class LoginPop extends BasePopupView {

    public interface callBack {
        void itemclick(android.view.View view, String email);

        void dissclick();
    }

    private final List<String> mEmails;
    private final int mWidth;
    private final int mMaxHeight;
    private final callBack mCallBack;

    /**
     * width is the popup's width in pixels; a maxHeight of 0 lets the list take the height it
     * needs.
     */
    public LoginPop(Context context, List<String> emails, int width, int maxHeight, callBack callBack) {
        super(context);
        mEmails = emails;
        mWidth = width;
        mMaxHeight = maxHeight;
        mCallBack = callBack;
    }

    @Override
    protected void onCreate() {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mEmails));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mCallBack.itemclick(view, mEmails.get(position));
            dismiss();
        });
        addView(listView, new LayoutParams(mWidth > 0 ? mWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                mMaxHeight > 0 ? mMaxHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onDismiss() {
        mCallBack.dissclick();
    }
}
