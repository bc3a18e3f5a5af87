/*
 * Builds the shared screen frame for the app's activities. onCreate wraps the subclass layout in a
 * FrameLayout, may lay a watermark over it, binds views with ButterKnife, then fills the toolbar
 * with a custom view and keeps its children in fields. The toolbar setters read those fields and
 * skip any that the layout left null. Click and segment events are all routed to this activity's
 * onClick and onCheckedChanged for subclasses to handle. Permission results update a flag and are
 * forwarded to PermissionsManager, and override configurations keep only their uiMode.
 */
package net.cynefen.ares.framework.base;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cynefen.ares.framework.R;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.permissions.PermissionsManager;
import net.cynefen.ares.framework.util.ToolbarUtils;
import net.cynefen.ares.framework.view.WaterMarkBg;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseActivity extends BaseSwipeBackActivity implements IActivity, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Returning -1 skips inflation and setContentView entirely. onCreate calls this twice, so it
     * should return the same id each time for a given bundle.
     */
    protected abstract int getContentViewLayoutId(Bundle bundle);

    public Toolbar mToolbar;
    protected TextView mTextViewTitle;
    protected TextView mTextViewSubTitle;
    protected TextView mTextViewRightSubmit;
    protected TextView mImgEdittextClean;
    protected ImageView mImageviewRightSubmit;
    protected RelativeLayout layoutToolbarRightsummit;
    protected RelativeLayout layoutMenuOther;
    protected RelativeLayout layoutMenuSearch;
    protected RelativeLayout layoutMenuLeftDrawer;
    protected ImageView rightMenuOtherImage;
    protected TextView rightMenuOtherText;
    protected ImageView rightMenuSearchImage;
    protected ImageView leftMenuDrawerImage;
    protected TextView leftMenuText;
    protected ImageView mImgMenuMoreArrow;
    protected ImageView mImgotherAccountUnread;
    protected SegmentedGroup mChangeTitle;
    /**
     * Taken from the toolbar layout's calendar buttons in setToolbarView; each stays null when the
     * inflated layout lacks the matching id.
     */
    protected RadioButton year,mon ,week ,day;
    protected LinearLayout mlayoutToolbarTitle;
    protected EditText mSearchEditText;
    protected LayoutInflater mInflater;
    /**
     * Set in initToolBar, so it stays 0 when no toolbar was found.
     */
    protected int mToolbarHeight;

    protected boolean isShowMyPermissionsDialog = false;//是否弹出了系统权限申请框

    /**
     * setGpToolBarTitle registers the segmented group's changes here; the base version ignores
     * them.
     */
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }

    protected void onBeforeSetContentLayout() {
    }

    /**
     * Receives clicks from every toolbar piece that the setters below register, so overrides must
     * tell them apart by view id.
     */
    public void onClick(View v) {
    }

    /**
     * Returning false skips the toolbar lookup in onCreate, and every toolbar setter then does
     * nothing.
     */
    protected boolean hasActionBar() {
        return true;
    }

    protected boolean hasBackButton() {
        return false;
    }

    /**
     * Runs right after initToolBar, once the toolbar fields have been filled.
     */
    protected void setToolBarValue() {
    }

    /**
     * Runs last in onCreate, so initView, initData and setListener can already use the bound views
     * and toolbar fields.
     */
    protected void init(Bundle bundle) {
        initView();
        initData();
        setListener();
    }

    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content is added, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(bundle);
        onBeforeSetContentLayout();
        FrameLayout frameLayout = new FrameLayout(this);
        // For -1 no content view is set here.
        if (getContentViewLayoutId(bundle) != -1) {
            View view = View.inflate(this, getContentViewLayoutId(bundle), null);
            frameLayout.addView(view);
            // The watermark view is added after the content, so the FrameLayout draws it on top.
            // Its text is the stored account email, four spaces, then today's date as
            // year-month-day; without an email it gets one empty string.
            if (MailConfigManager.getInstance().isShowWaterMark()) {
                List<String> texts = new ArrayList<>();
                if (StringUtils.isNotBlank(GMMKV.decodeString("defaultAccountEmail"))){
                    SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
                    texts.add(GMMKV.decodeString("defaultAccountEmail")+"    "+sdf.format(new Date()));
                }else {
                    texts.add("");
                }
                ImageView waterMarkView= new ImageView(this);
                waterMarkView.setBackground(new WaterMarkBg(this,texts, -30, 13));
                frameLayout.addView(waterMarkView);
            }
            setContentView(frameLayout);
        }
        // Binding after setContentView lets ButterKnife find the views of the inflated layout.
        ButterKnife.bind(this);
        // Must be set before initToolBar, because setToolbarView inflates through inflateView,
        // which uses this inflater.
        mInflater = getLayoutInflater();
        if (hasActionBar()) {
            // Looked up in the content layout; if it has no such id, initToolBar returns at once
            // and every toolbar field stays null.
            mToolbar = findViewById(R.id.toolbar);
            initToolBar(mToolbar);
            setToolBarValue();
        }
        setSwipeBack();
        init(bundle);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates with no parent, so the root's layout parameters from XML are not applied. It only
     * works after onCreate has set mInflater.
     */
    protected View inflateView(int resource) {
        return mInflater.inflate(resource, null);
    }

    /**
     * 0 selects the default toolbar_custom_with_right_btn layout in initToolBar.
     */
    protected int getActionBarCustomView() {
        return 0;
    }

    /**
     * Without an action bar the toolbar only loses its padding and gets no custom view. The
     * default title display is turned off so that only the custom title view shows text.
     */
    protected void initToolBar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        if (hasActionBar()) {
            int customViewId = getActionBarCustomView();
            if (customViewId == 0) {
                customViewId = R.layout.toolbar_custom_with_right_btn;
            }
            setToolbarView(toolbar, customViewId);
        } else {
            toolbar.setPadding(0, 0, 0, 0);
        }
        this.mToolbarHeight = ToolbarUtils.getToolbarHeight(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Each field stays null when the chosen layout lacks its id, which is why most setters check
     * for null. The back icon is set on mToolbar, which onCreate assigns before calling
     * initToolBar.
     */
    private void setToolbarView(Toolbar toolbar, int resId) {
        View inflateView = inflateView(resId);
        mTextViewRightSubmit = inflateView.findViewById(R.id.textView_sure);
        mImageviewRightSubmit = inflateView.findViewById(R.id.imageview_sure);
        layoutToolbarRightsummit = inflateView.findViewById(R.id.layout_toolbar_right_summit);
        mTextViewTitle = inflateView.findViewById(R.id.textView_toolbar_title);
        mTextViewSubTitle = inflateView.findViewById(R.id.textView_toolbar_sub_title);
        layoutMenuOther = inflateView.findViewById(R.id.layout_toolbar_menu_other);
        layoutMenuSearch = inflateView.findViewById(R.id.layout_toolbar_menu_search);
        layoutMenuLeftDrawer = inflateView.findViewById(R.id.layout_toolbar_menu_folder);
        rightMenuSearchImage = inflateView.findViewById(R.id.toolbar_menu_search_img);
        rightMenuOtherImage = inflateView.findViewById(R.id.toolbar_menu_other_img);
        rightMenuOtherText = inflateView.findViewById(R.id.toolbar_menu_other_text);
        leftMenuDrawerImage = inflateView.findViewById(R.id.toolbar_menu_folder);
        leftMenuText = inflateView.findViewById(R.id.toolbar_menu_folder_text);
        mImgMenuMoreArrow = inflateView.findViewById(R.id.toolbar_show_more);
        mImgotherAccountUnread = inflateView.findViewById(R.id.img_unread_tag);
        mlayoutToolbarTitle = inflateView.findViewById(R.id.layout_basetoolbar_title_view);
        mSearchEditText = inflateView.findViewById(R.id.edittext_search);
        mImgEdittextClean = inflateView.findViewById(R.id.cancel_tv);
        mChangeTitle = inflateView.findViewById(R.id.radg_toolbar_contact);
        year = inflateView.findViewById(R.id.btn_caldav_year);
        mon = inflateView.findViewById(R.id.btn_caldav_mon);
        week = inflateView.findViewById(R.id.btn_caldav_week);
        day = inflateView.findViewById(R.id.btn_caldav_day);
        toolbar.addView(inflateView);
        if (hasBackButton()) {
            mToolbar.setNavigationIcon(R.mipmap.toolbar_back_icon_normal);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * A null title swaps the text title for the segmented group, and any other title does the
     * reverse. mTextViewTitle is used without a null check here. The right text button is made
     * INVISIBLE, keeping its space, when a back button exists; otherwise it is GONE.
     */
    public void setToolBarTitle(String title) {
        if (hasActionBar() && this.mToolbar != null) {
            if (title == null) {
                this.mTextViewTitle.setVisibility(View.GONE);
                if (this.mChangeTitle != null) {
                    this.mChangeTitle.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.mChangeTitle != null) {
                    this.mChangeTitle.setVisibility(View.GONE);
                }
                this.mTextViewTitle.setVisibility(View.VISIBLE);
                this.mTextViewTitle.setText(title);
            }
            if (hasBackButton()) {
                setViewVisibility(this.mTextViewRightSubmit, View.INVISIBLE);
            } else {
                setViewVisibility(this.mTextViewRightSubmit, View.GONE);
            }
        }
    }

    /**
     * Unlike setToolBarTitle, this also makes this activity the group's listener, so segment
     * changes reach onCheckedChanged.
     */
    public void setGpToolBarTitle() {
        if (hasActionBar() && this.mToolbar != null) {
            this.mTextViewTitle.setVisibility(View.GONE);
            if (this.mChangeTitle != null) {
                this.mChangeTitle.setVisibility(View.VISIBLE);
                this.mChangeTitle.setOnCheckedChangeListener(this);
            }

            if (hasBackButton()) {
                setViewVisibility(this.mTextViewRightSubmit, View.INVISIBLE);
            } else {
                setViewVisibility(this.mTextViewRightSubmit, View.GONE);
            }
        }
    }

    /**
     * setCompoundDrawables draws nothing unless bounds are set. The left edge of 5 makes the
     * drawable narrower than its minimum width: a 24-pixel-wide drawable is drawn 19 pixels wide.
     * The drawable must not be null when isShow is true.
     */
    public void setToolBarTitleRightIcon(Drawable drawable, boolean isShow) {
        if (hasActionBar() && this.mToolbar != null && this.mTextViewTitle != null) {
            if (isShow) {
                drawable.setBounds(5, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                this.mTextViewTitle.setCompoundDrawables(null, null, drawable, null);
                return;
            }
            this.mTextViewTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * The title is guarded separately, so the right button text is still applied, and shown, when
     * the title view is missing.
     */
    public void setToolBarTitle(String title, String rightbtnText) {
        if (hasActionBar() && this.mToolbar != null && this.mTextViewTitle != null) {
            this.mTextViewTitle.setVisibility(View.VISIBLE);
            this.mTextViewTitle.setText(title);
        }
        setToolBarRightBtnText(rightbtnText, true);
    }

    /**
     * The visibility change is posted to the view's message queue, so it runs after the current
     * pass, while the text and click listener apply at once.
     */
    public void setToolBarRightBtnText(final String rightbtnText, final boolean isShowRightBtn) {
        if (hasActionBar() && this.mToolbar != null && this.mTextViewRightSubmit != null) {
            this.mTextViewRightSubmit.post(new Runnable() {
                public void run() {
                    BaseActivity.this.setViewVisibility(BaseActivity.this.mTextViewRightSubmit, isShowRightBtn ? View.VISIBLE : View.INVISIBLE);
                }
            });
            this.mTextViewRightSubmit.setOnClickListener(this);
            this.mTextViewRightSubmit.setText(rightbtnText);
        }
    }

    /**
     * Besides disabling clicks, this recolours the text, gray when disabled and white when
     * enabled, since only the colour shows the state.
     */
    public void setToolBarRightBtnEnable(boolean enable) {
        if (hasActionBar() && this.mToolbar != null && this.mTextViewRightSubmit != null) {
            this.mTextViewRightSubmit.setEnabled(enable);
            if (!enable) {
                this.mTextViewRightSubmit.setTextColor(ContextCompat.getColor(this, R.color.btn_gray_cannot_press));
            } else {
                this.mTextViewRightSubmit.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * The text button is hidden only if it is on screen. Clicks are taken on the whole container,
     * not just the image, and the container's visibility change is posted like the text button's.
     */
    public void setToolBarRightDrawable(int srcRes, final boolean isShowRightDrawable) {
        if (hasActionBar() && this.mToolbar != null) {
            if (this.mTextViewRightSubmit != null && this.mTextViewRightSubmit.isShown()) {
                setViewVisibility(this.mTextViewRightSubmit, View.GONE);
            }
            if (this.layoutToolbarRightsummit != null) {
                this.layoutToolbarRightsummit.setOnClickListener(this);
                if (this.mImageviewRightSubmit != null) {
                    this.mImageviewRightSubmit.setImageResource(srcRes);
                }
                this.layoutToolbarRightsummit.post(new Runnable() {
                    public void run() {
                        BaseActivity.this.setViewVisibility(BaseActivity.this.layoutToolbarRightsummit, isShowRightDrawable ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Null or empty text is ignored, so this cannot clear an existing subtitle.
     */
    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle) && hasActionBar() && this.mToolbar != null && this.mTextViewSubTitle != null) {
            this.mTextViewSubTitle.setText(subTitle);
        }
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A menuRes of -1 keeps the current image. The click listener is set even when hiding.
     */
    public void setLeftDrawerMenuVisibility(boolean isVisibility, int menuRes) {
        if (this.layoutMenuLeftDrawer != null) {
            setViewVisibility(this.layoutMenuLeftDrawer, isVisibility ? View.VISIBLE : View.GONE);
            this.layoutMenuLeftDrawer.setOnClickListener(this);
            if (this.leftMenuDrawerImage != null && menuRes != -1) {
                this.leftMenuDrawerImage.setImageResource(menuRes);
            }
        }
    }

    /**
     * When both an icon and text are given, the text wins: the icon branch runs first, then the
     * text branch hides the image. For example, (true, icon, "Edit") shows only "Edit".
     * leftMenuText is used without its own null check.
     */
    public void setLeftDrawerMenuVisibilityAddText(boolean isVisibility, int menuRes, String text) {
        if (this.layoutMenuLeftDrawer != null) {
            setViewVisibility(this.layoutMenuLeftDrawer, isVisibility ? View.VISIBLE : View.GONE);
            this.layoutMenuLeftDrawer.setOnClickListener(this);
            if (!(this.leftMenuDrawerImage == null || menuRes == -1)) {
                this.leftMenuText.setVisibility(View.GONE);
                this.leftMenuDrawerImage.setVisibility(View.VISIBLE);
                this.leftMenuDrawerImage.setImageResource(menuRes);
            }
            if (text != null && !text.equals("")) {
                this.leftMenuText.setVisibility(View.VISIBLE);
                this.leftMenuDrawerImage.setVisibility(View.GONE);
                this.leftMenuText.setText(text);
            }
        }
    }

    /**
     * Same pattern as the left drawer menu: -1 keeps the current image, and clicks reach onClick.
     */
    public void setRightSearchMenuVisibility(boolean isVisibility, int menuRes) {
        if (this.layoutMenuSearch != null) {
            setViewVisibility(this.layoutMenuSearch, isVisibility ? View.VISIBLE : View.GONE);
            this.layoutMenuSearch.setOnClickListener(this);
            if (this.rightMenuSearchImage != null && menuRes != -1) {
                this.rightMenuSearchImage.setImageResource(menuRes);
            }
        }
    }

    /**
     * -1 leaves the current image, and the listener is registered whether or not the menu is
     * shown.
     */
    public void setRightOtherMenuVisibility(boolean isVisibility, int menuRes) {
        if (this.layoutMenuOther != null) {
            setViewVisibility(this.layoutMenuOther, isVisibility ? View.VISIBLE : View.GONE);
            this.layoutMenuOther.setOnClickListener(this);
            if (this.rightMenuOtherImage != null && menuRes != -1) {
                this.rightMenuOtherImage.setImageResource(menuRes);
            }
        }
    }

    /**
     * Text takes precedence over the icon, as in setLeftDrawerMenuVisibilityAddText: with both
     * given, only the text remains visible.
     */
    public void setRightOtherMenuVisibilityAddText(boolean isVisibility, int menuRes, String text) {
        if (this.layoutMenuOther != null) {
            setViewVisibility(this.layoutMenuOther, isVisibility ? View.VISIBLE : View.GONE);
            this.layoutMenuOther.setOnClickListener(this);
            if (!(this.rightMenuOtherImage == null || menuRes == -1)) {
                this.rightMenuOtherText.setVisibility(View.GONE);
                this.rightMenuOtherImage.setVisibility(View.VISIBLE);
                this.rightMenuOtherImage.setImageResource(menuRes);
            }
            if (text != null && !text.equals("")) {
                this.rightMenuOtherText.setVisibility(View.VISIBLE);
                this.rightMenuOtherImage.setVisibility(View.GONE);
                this.rightMenuOtherText.setText(text);
            }
        }
    }

    /**
     * The title area's click listener is added only when showing the arrow; hiding it leaves any
     * earlier listener in place.
     */
    public void showMoreAccountsArrow(boolean isShow) {
        if (this.mImgMenuMoreArrow != null) {
            setViewVisibility(this.mImgMenuMoreArrow, isShow ? View.VISIBLE : View.GONE);
            if (isShow && this.mlayoutToolbarTitle != null) {
                this.mlayoutToolbarTitle.setOnClickListener(this);
            }
        }
    }


    /**
     * Only the first result sets the flag: results of [GRANTED, DENIED] leave it false. An empty
     * result array leaves the flag unchanged, but listeners are still notified.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    isShowMyPermissionsDialog = false;
                    break;
                case PackageManager.PERMISSION_DENIED:
                    isShowMyPermissionsDialog = true;
                    break;
            }
        }
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Made final so subclasses cannot change how the toolbar is attached.
     */
    public final void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    public void setSupportActionBar(Toolbar toolbar, boolean hasBack) {
        setSupportActionBar(toolbar);
    }

    /**
     * The home button triggers onBackPressed, and the item is still passed to super, whose result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every override value is replaced by the base context's configuration, then uiMode is
     * restored. For example, an override that carries both a night-mode uiMode and a font scale
     * keeps the night mode but takes the font scale from the base context.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


}
