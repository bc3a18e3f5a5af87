/*
 * Hosts one page described by DisplayFragmentWithBackBtnEnum. actionDisplay packs the page's int
 * value and an argument Bundle into the intent. initView reads them back to set the toolbar title
 * and subtitle and to add the page's fragment.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.base.BaseActivity;

/**
 * Shows one page of DisplayFragmentWithBackBtnEnum: its fragment, given the caller's arguments,
 * under a toolbar with the page's title and subtitle and a back button.
 */
public class DisplayFragmentWithBackBtnActivity extends BaseActivity {

    private static final String EXTRA_PAGE = "page";
    private static final String EXTRA_ARGUMENTS = "arguments";

    public static void actionDisplay(Context context, DisplayFragmentWithBackBtnEnum page, Bundle arguments) {
        Intent intent = new Intent(context, DisplayFragmentWithBackBtnActivity.class);
        // The page travels as its int value; initView maps it back with getPageByValue, reading -1
        // if the extra is missing.
        intent.putExtra(EXTRA_PAGE, page.getValue());
        intent.putExtra(EXTRA_ARGUMENTS, arguments);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_display_fragment_with_back_btn;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        DisplayFragmentWithBackBtnEnum page = DisplayFragmentWithBackBtnEnum.getPageByValue(getIntent().getIntExtra(EXTRA_PAGE, -1));
        setToolBarTitle(getString(page.getTitle()));
        // A subtitle id of -1 means the page has none.
        if (page.getSecTitle() != -1) {
            setSubTitle(getString(page.getSecTitle()));
        }
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.display_fragment_content) == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), page.getClz().getName());
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            // commitNow attaches the fragment before initView returns.
            getSupportFragmentManager().beginTransaction().add(R.id.display_fragment_content, fragment).commitNow();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }
}
