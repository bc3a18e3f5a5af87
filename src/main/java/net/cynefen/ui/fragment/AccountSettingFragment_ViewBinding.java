/*
 * Binds an AccountSettingFragment to its inflated layout. The constructor looks up fifteen views
 * by id in the source view, checks each against its declared type and stores it in the fragment's
 * fields. Twelve of those views also get a click listener that forwards to the fragment's single
 * onClick method, and this object keeps each of those twelve views in a field so unbind can detach
 * the listener later. A missing id or a wrong widget type throws from the constructor, so the
 * layout must contain every id with the right type. unbind may run only once, and after it the
 * fragment's view fields are null.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.view.CircleImageView;

public class AccountSettingFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses the null value to detect a second call.
     */
    private AccountSettingFragment target;

    /**
     * Each view7f... field keeps one clickable view so unbind can remove the listener set on it.
     * Views bound without a listener get no such field.
     */
    private View view7f090448;

    private View view7f090449;

    private View view7f090441;

    private View view7f090442;

    private View view7f090136;

    private View view7f0903ac;

    private View view7f090886;

    private View view7f09043e;

    private View view7f09043a;

    private View view7f090133;

    private View view7f090443;

    private View view7f090444;

    /**
     * source is the root to search and must already hold the inflated layout, since every lookup
     * below is required and throws rather than returning null.
     */
    public AccountSettingFragment_ViewBinding(final AccountSettingFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method. It is used in the error message if
        // the id is absent.
        view = Utils.findRequiredView(source, R.id.layout_setting_user_avatar, "field 'mLayoutUserAvatar' and method 'onClick'");
        // castView checks the found view against RelativeLayout and throws if it is another type,
        // so changing the widget type in the layout breaks binding here.
        target.mLayoutUserAvatar = Utils.castView(view, R.id.layout_setting_user_avatar, "field 'mLayoutUserAvatar'", RelativeLayout.class);
        view7f090448 = view;
        // The debouncing listener ignores clicks on any debounced view until the re-enable posted
        // by the first click has run, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Every listener calls the same onClick with the clicked view, so the fragment
                // must tell the views apart itself, for example by their id.
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_user_name, "field 'mLayoutUserName' and method 'onClick'");
        target.mLayoutUserName = Utils.castView(view, R.id.layout_setting_user_name, "field 'mLayoutUserName'", RelativeLayout.class);
        view7f090449 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_send_mail_to_self, "field 'mLayoutSendMailToSelf' and method 'onClick'");
        target.mLayoutSendMailToSelf = Utils.castView(view, R.id.layout_setting_send_mail_to_self, "field 'mLayoutSendMailToSelf'", RelativeLayout.class);
        view7f090441 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_server_setting, "field 'mLayoutServerSetting' and method 'onClick'");
        target.mLayoutServerSetting = Utils.castView(view, R.id.layout_setting_server_setting, "field 'mLayoutServerSetting'", RelativeLayout.class);
        view7f090442 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // A click on the check box still toggles it as usual before the listener runs, so onClick
        // sees the new checked state.
        view = Utils.findRequiredView(source, R.id.cb_send_mail_to_self, "field 'mCheckBoxSendMailToSelf' and method 'onClick'");
        target.mCheckBoxSendMailToSelf = Utils.castView(view, R.id.cb_send_mail_to_self, "field 'mCheckBoxSendMailToSelf'", CheckBox.class);
        view7f090136 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_account_avatar, "field 'mUserAvatar' and method 'onClick'");
        target.mUserAvatar = Utils.castView(view, R.id.img_account_avatar, "field 'mUserAvatar'", CircleImageView.class);
        view7f0903ac = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // This id comes from net.cynefen.lcaldav.R rather than the app's R. The inflated layout must
        // still contain it, or binding throws.
        target.mUserName = Utils.findRequiredViewAsType(source, net.cynefen.lcaldav.R.id.tv_account_name, "field 'mUserName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_account_del, "field 'mdel' and method 'onClick'");
        target.mdel = Utils.castView(view, R.id.tv_account_del, "field 'mdel'", TextView.class);
        view7f090886 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_pin_setting, "field 'mLayoutSettingPin' and method 'onClick'");
        target.mLayoutSettingPin = Utils.castView(view, R.id.layout_setting_pin_setting, "field 'mLayoutSettingPin'", RelativeLayout.class);
        view7f09043e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // findRequiredViewAsType does the lookup and the type check in one step. With no listener
        // there is nothing to detach, so no view field is kept.
        target.mTvPinSetting = Utils.findRequiredViewAsType(source, R.id.tv_pin_setting, "field 'mTvPinSetting'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_setting_mailinfo_acctop_self, "field 'mLayoutAccTopShow' and method 'onClick'");
        target.mLayoutAccTopShow = Utils.castView(view, R.id.layout_setting_mailinfo_acctop_self, "field 'mLayoutAccTopShow'", RelativeLayout.class);
        view7f09043a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cb_mailinfo_mailinfo_acctop_self, "field 'mCbAccTopShow' and method 'onClick'");
        target.mCbAccTopShow = Utils.castView(view, R.id.cb_mailinfo_mailinfo_acctop_self, "field 'mCbAccTopShow'", CheckBox.class);
        view7f090133 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_server_settingnotification, "field 'mPushSound' and method 'onClick'");
        target.mPushSound = Utils.castView(view, R.id.layout_setting_server_settingnotification, "field 'mPushSound'", RelativeLayout.class);
        view7f090443 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_setting_server_sync, "field 'mMailSync' and method 'onClick'");
        target.mMailSync = Utils.castView(view, R.id.layout_setting_server_sync, "field 'mMailSync'", RelativeLayout.class);
        view7f090444 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // This is the last lookup. If any earlier one threw, the fields already assigned on the
        // fragment stay set.
        target.cachedNumber = Utils.findRequiredViewAsType(source, R.id.layout_setting_server_sync_cached, "field 'cachedNumber'", TextView.class);
    }

    /**
     * Call this once the fragment's views are no longer used. A second call throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        AccountSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the work, so a repeated call is rejected even if a later step
        // throws.
        this.target = null;

        // Nulling the view fields lets the old view tree be released while the fragment object
        // lives on. Fragment code that reads these fields afterwards gets null.
        target.mLayoutUserAvatar = null;
        target.mLayoutUserName = null;
        target.mLayoutSendMailToSelf = null;
        target.mLayoutServerSetting = null;
        target.mCheckBoxSendMailToSelf = null;
        target.mUserAvatar = null;
        target.mUserName = null;
        target.mdel = null;
        target.mLayoutSettingPin = null;
        target.mTvPinSetting = null;
        target.mLayoutAccTopShow = null;
        target.mCbAccTopShow = null;
        target.mPushSound = null;
        target.mMailSync = null;
        target.cachedNumber = null;

        // Each anonymous listener holds the fragment passed to the constructor, so removing the
        // listeners keeps the views from keeping the fragment reachable. The order of removal does
        // not matter.
        view7f090448.setOnClickListener(null);
        view7f090448 = null;
        view7f090449.setOnClickListener(null);
        view7f090449 = null;
        view7f090441.setOnClickListener(null);
        view7f090441 = null;
        view7f090442.setOnClickListener(null);
        view7f090442 = null;
        view7f090136.setOnClickListener(null);
        view7f090136 = null;
        view7f0903ac.setOnClickListener(null);
        view7f0903ac = null;
        view7f090886.setOnClickListener(null);
        view7f090886 = null;
        view7f09043e.setOnClickListener(null);
        view7f09043e = null;
        view7f09043a.setOnClickListener(null);
        view7f09043a = null;
        view7f090133.setOnClickListener(null);
        view7f090133 = null;
        view7f090443.setOnClickListener(null);
        view7f090443 = null;
        view7f090444.setOnClickListener(null);
        view7f090444 = null;
    }
}
