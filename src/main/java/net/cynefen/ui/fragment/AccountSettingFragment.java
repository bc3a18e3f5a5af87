/*
 * Runs the settings screen for one mail account. decodeArguments resolves the account from the
 * fragment arguments, initView prepares the inbox-download progress dialog, and initData wires the
 * managers, registers the account listener and shows how many inbox mails are cached. Clicks go
 * through onClick to toggle preferences, open server or notification settings, download older
 * inbox pages, or log out. The avatar flow goes from the static actionTakePhoto through
 * onActivityResult to the crop request, and the listener closes the resulting progress dialog.
 * Logout either switches to another account and extends its token, or wipes account files and
 * returns to login.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.modle.TagInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.cynefen.NotificationManager;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.Rom;
import net.cynefen.ares.framework.util.TimeUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.db.MailDbApi;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.ServerSettingActivity;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;
import net.cynefen.ui.activity.LoginActivity;

import okhttp3.Call;
import okhttp3.Response;

public class AccountSettingFragment extends BaseFragment {
    /**
     * Argument key for the account; its value is looked up with getAccountByEmail, so callers must
     * pass the account's email.
     */
    public static String EXTRA_ACCOUNT_UUID = "account_uuid";
    private Account mAccount;
    private AccountManager mAccountManager;
    private MailManager mMailManager;
    private MailAccount mMailAccount;
    private List<Account> mAccounts;
    private String mDefaultAccountemail;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private MaterialDialog mLoadInboxDialog;
    private MailFolder mailFolder;
    private MailDbApi mailDbApi;
    /**
     * Inbox mail count from the local database, set in initData; it is only written to the log.
     */
    private int localCount = 0;
    /**
     * Page cap for the bulk inbox download; loadMaxNumber overwrites it with the selected count
     * divided by the page size, for example 2000 / 100 = 20.
     */
    private int maxInboxLoadPageNumber = 50;
    /**
     * Mails requested per loadAllMails call, and the size a page must reach for paging to
     * continue.
     */
    private int InboxLoadPageSize = 100;
    @BindView(net.cynefen.ares.app.R.id.img_account_avatar)
    protected CircleImageView mUserAvatar;
    @BindView(net.cynefen.lcaldav.R.id.tv_account_name)
    protected TextView mUserName;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_user_avatar)
    protected RelativeLayout mLayoutUserAvatar;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_user_name)
    protected RelativeLayout mLayoutUserName;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_pin_setting)
    protected RelativeLayout mLayoutSettingPin;
    @BindView(net.cynefen.ares.app.R.id.tv_pin_setting)
    protected TextView mTvPinSetting;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_send_mail_to_self)
    protected RelativeLayout mLayoutSendMailToSelf;
    @BindView(net.cynefen.ares.app.R.id.cb_send_mail_to_self)
    protected CheckBox mCheckBoxSendMailToSelf;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_server_setting)
    protected RelativeLayout mLayoutServerSetting;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_mailinfo_acctop_self)
    protected RelativeLayout mLayoutAccTopShow;
    @BindView(net.cynefen.ares.app.R.id.cb_mailinfo_mailinfo_acctop_self)
    protected CheckBox mCbAccTopShow;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_server_sync)
    protected RelativeLayout mMailSync;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_server_sync_cached)
    protected TextView cachedNumber;
    @BindView(net.cynefen.ares.app.R.id.layout_setting_server_settingnotification)
    protected RelativeLayout mPushSound;
    @BindView(net.cynefen.ares.app.R.id.tv_account_del)
    protected TextView mdel;

    Unbinder unbinder;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on 0 (camera done)
     * and 2 (crop done).
     */
    private static final int ACCOUNT_SET_PHOTO_RESULT_CODE = 0;
    private static final int ACCOUNT_SET_IMG_RESULT_CODE = 1;
    private static final int CROP_FROM_PHOTO = 2;
    private MaterialDialog.Builder mUpdateAccountAvatarBuilder;
    private MaterialDialog mUpdateAccountAvatarDialog;
    /**
     * Absolute path of the cropped avatar file, set each time getUploadTempFile builds a crop
     * target.
     */
    private String updateHeadImage;
    /**
     * Static because actionTakePhoto is static; it holds the camera output file until
     * onActivityResult hands it to the crop step and clears it.
     */
    private static File cameraTargetFile;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in initData, unless it returned early without an account. Removing it here
        // stops account events from reaching views that are gone.
        if (mAccountManager != null) {
            // mAccountManager is null when initData returned early, so there is no listener to
            // remove then.
            mAccountManager.removeCallback(mAccountManagerListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return net.cynefen.ares.app.R.layout.fragment_account_setting;
    }

    @Override
    public void decodeArguments() {
        if (getArguments() != null) {
            String accountUuid = getArguments().getString(EXTRA_ACCOUNT_UUID);
            // mAccount stays null when there are no arguments or no account matches; initData then
            // does nothing.
            mAccount = AccountManager.getInstance(getActivity()).getAccountByEmail(accountUuid);
        }
    }

    @Override
    public void initView(View mRootView) {
        mLayoutServerSetting.setVisibility(View.VISIBLE);
        mMailSync.setVisibility(View.VISIBLE);

        // The builder is made once per fragment instance, but a new dialog is built from it every
        // time the view is created.
        if (mMaterialProgressDialogBuilder == null) {
            String contentStr = getString(R.string.loading_inbox_view_loading);
            mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(getActivity(), contentStr, true);
        }
        mLoadInboxDialog = mMaterialProgressDialogBuilder.build();
        // Not cancelable, so only the loadInboxMail callbacks close it once paging ends.
        mLoadInboxDialog.setCancelable(false);

        // The PIN row is always hidden here, whatever the layout declares.
        mLayoutSettingPin.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Without an account no manager is fetched and no listener is registered.
        if (mAccount == null) {
            return;
        }

        mMailManager = MailManager.getInstance(getActivity());
        // Inbox counting and bulk loading use MailManager's current account, while the toggles use
        // the account resolved from mAccount.
        mMailAccount = mMailManager.getCurrentAccount();
        mailDbApi = MailDbApi.getInstance(getActivity());
        // Must follow the MailManager assignment, because setAccountInfo2View reads the bcc flag
        // through mMailManager.
        setAccountInfo2View();

        mAccountManager = AccountManager.getInstance(getActivity());
        mAccountManager.addCallback(mAccountManagerListener);

        mAccounts = mAccountManager.getAllAccounts();
        mDefaultAccountemail = mAccountManager.getDefaultAccount().getEmail();
        // The inbox folder comes from the static FolderListFragment instance; if it yields null,
        // loadInboxMail issues no request.
        mailFolder = FolderListFragment.sInstance.getFolderByType(MailFolder.Type.INBOX);
        // On any failure the cached-count label keeps its layout text and localCount stays 0.
        try {
            int folderEmailCount = mailDbApi.getFolderEmailCount(mMailAccount, mailFolder);
            localCount = folderEmailCount;
            cachedNumber.setText(getString(net.cynefen.ares.app.R.string.setting_server_settingsync_cached, folderEmailCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAccountInfo2View() {
        // The avatar is a drawable built from the email and nickname text; no image file is loaded
        // here.
        mUserAvatar.setImageDrawable(CircleImageView.createTextDrawable(mAccount.getEmail(), mAccount.getNickName()));
        mUserName.setText(mAccount.getNickName());
        mCheckBoxSendMailToSelf.setChecked(mMailManager.getAccount(mAccount).isBccSelf());
        // The account-on-top flag is a global preference, so it is the same for every account.
        mCbAccTopShow.setChecked(GlobalPreferences.isIsMailinfoaccTop());
    }

    @Override
    @OnClick({net.cynefen.ares.app.R.id.layout_setting_mailinfo_acctop_self, net.cynefen.ares.app.R.id.cb_mailinfo_mailinfo_acctop_self,
            net.cynefen.ares.app.R.id.layout_setting_send_mail_to_self, net.cynefen.ares.app.R.id.cb_send_mail_to_self,
            net.cynefen.ares.app.R.id.layout_setting_server_setting, net.cynefen.ares.app.R.id.layout_setting_server_settingnotification,
            net.cynefen.ares.app.R.id.layout_setting_server_sync, net.cynefen.ares.app.R.id.tv_account_del,
            net.cynefen.ares.app.R.id.layout_setting_user_name, net.cynefen.ares.app.R.id.layout_setting_pin_setting
            , net.cynefen.ares.app.R.id.tv_pin_setting, net.cynefen.ares.app.R.id.layout_setting_user_avatar})
    public void onClick(View view) {
        // Ids listed in @OnClick without a case here, such as the user name, PIN and avatar rows,
        // do nothing when tapped.
        switch (view.getId()) {
            case net.cynefen.ares.app.R.id.layout_setting_mailinfo_acctop_self:
                mCbAccTopShow.setChecked(!mCbAccTopShow.isChecked());
                // falls through to persist the toggled state
            case net.cynefen.ares.app.R.id.cb_mailinfo_mailinfo_acctop_self:
                GlobalPreferences.setIsMailinfoaccTop(mCbAccTopShow.isChecked());
                break;
            case net.cynefen.ares.app.R.id.layout_setting_send_mail_to_self:
                mCheckBoxSendMailToSelf.setChecked(!mCheckBoxSendMailToSelf.isChecked());
                // falls through to persist the toggled state
            case net.cynefen.ares.app.R.id.cb_send_mail_to_self:
                MailAccount mailAccount = mMailManager.getAccount(mAccount);
                mailAccount.setBccSelf(mCheckBoxSendMailToSelf.isChecked());
                mailAccount.save();
                break;
            case net.cynefen.ares.app.R.id.layout_setting_server_setting:
                ServerSettingActivity.actionServerSetting(getActivity(), mAccount.getEmail(), true);
                break;
            case net.cynefen.ares.app.R.id.layout_setting_server_settingnotification:
                // Picks which notification channel id to open: "high_custom_1" on the ROM that
                // Rom.isMiui detects, "emailReceived" on all others.
                if (Rom.isMiui()) {
                    NotificationManager.goToNotificationSoundSettings(getActivity(), "high_custom_1");
                } else {
                    NotificationManager.goToNotificationSoundSettings(getActivity(), "emailReceived");
                }
                break;
            case net.cynefen.ares.app.R.id.layout_setting_server_sync:
                loadMaxNumber();
                break;
            case net.cynefen.ares.app.R.id.tv_account_del:
                showDeleteAccountDialog();
                break;
        }
    }

    private void loadMaxNumber() {
        // Offers fixed mail counts in a bottom list; the chosen count is turned into a page cap
        // before paging starts.
        new XPopup.Builder(getContext()).dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
                .asBottomList(getString(net.cynefen.ares.app.R.string.setting_server_settingsync_count), new String[]{"500", "1000", "2000", "3000", "5000"}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        try {
                            // The options are fixed numeric strings, so parsing only fails if that
                            // list changes; any exception is logged and nothing loads.
                            int selectCount = Integer.valueOf(text);
                            // Integer division; each option is a multiple of 100, so no count is
                            // lost, for example 500 gives 5 pages.
                            maxInboxLoadPageNumber = selectCount / InboxLoadPageSize;
                            // The dialog is shown before the first request, so a fast callback can
                            // already dismiss it.
                            mLoadInboxDialog.show();
                            loadInboxMail(mailFolder, 0);
                            Log.i("loadInboxMail", ">>>> loadInboxMail [selectCount:%d | localCount:%d | needLoadSize:%d]", selectCount, localCount, selectCount);
                            Log.i("loadInboxMail", ">>>> loadInboxMail [PageCount:%d | PageSize:%d]", maxInboxLoadPageNumber, InboxLoadPageSize);
                        } catch (Exception e) {
                            Log.e("loadMaxNumber", ">>>> loadMaxNumber failed [error:%s]", e);
                        }
                    }
                })
                .show();
    }

    // Loads the inbox page by page until the selected page count is reached or a page comes back short.
    private void loadInboxMail(final MailFolder mailFolder, final int record) {
        if (mailFolder != null) {
            // Skips the mails already covered by the refresh window. For example, if
            // getRefreshWindowSize returns 50, page 3 starts at 3 * 100 + 50 = 350.
            final int offset = record * InboxLoadPageSize + mMailAccount.getRefreshWindowSize();
            mMailManager.loadAllMails(mMailAccount, mailFolder, offset, InboxLoadPageSize, new MailUpdateCallback<List<Mail>>() {
                @Override
                public void onRefresh(List<Mail> mails) {
                }

                @Override
                public void onUpdate(int contactsSyncState) {
                }

                @Override
                public void onSuccess(List<Mail> result) {
                    // The cap is checked after the page loads, so pages 0 through the cap are
                    // fetched. A cap of 20 can mean 21 requests, or up to 2100 mails. A page
                    // shorter than 100 ends paging early as the end of the folder.
                    if (record >= maxInboxLoadPageNumber || result.size() != InboxLoadPageSize) {
                        mLoadInboxDialog.dismiss();
                    } else {
                        // The next page is requested only from this success callback, so pages
                        // load one after another and never in parallel.
                        loadInboxMail(mailFolder, record + 1);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // A failed page ends paging without a retry or message; pages already fetched
                    // are kept.
                    mLoadInboxDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Cancelled or failed camera and crop results are ignored, which leaves the saved camera
        // file in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACCOUNT_SET_PHOTO_RESULT_CODE:
                    // The static file is cleared after the crop is started, so a second camera
                    // result without a new actionTakePhoto passes null.
                    startActionCrop(mAccount, cameraTargetFile);
                    cameraTargetFile = null;
                    break;
                case CROP_FROM_PHOTO:
                    // Opens a non-cancelable progress dialog; updateUserAvatarSuccess or
                    // updateUserAvatarFail in the listener closes it.
                    showUpdateAccountAvatarDialog();
                    break;
            }
        }
    }

    /**
     * Each callback ignores events for other accounts by comparing emails, and hands view work to
     * the UI thread.
     */
    private AccountManagerListener mAccountManagerListener = new AccountManagerListener() {
        @Override
        public void syncUserInfoSuccess(Account account) {
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the held account with the updated one before redrawing, so
                        // later clicks use the new nickname and email data.
                        mAccount = account;
                        setAccountInfo2View();
                    }
                });
            }
        }

        @Override
        public void updateUserInfoSuccess(Account account) {
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccount = account;
                        setAccountInfo2View();
                    }
                });
            }
        }

        @Override
        public void updateUserAvatarSuccess(Account account) {
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccount = account;
                        setAccountInfo2View();
                        // The avatar progress dialog opened after cropping is closed before the
                        // result toast.
                        hideUpdateAccountAvatarDialog();
                        ToastUtil.showToast(getActivity(), getActivity().getString(R.string.save_success));
                    }
                });
            }
        }

        @Override
        public void updateUserAvatarFail(Account account) {
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideUpdateAccountAvatarDialog();
                        ToastUtil.showToast(getActivity(), getActivity().getString(R.string.save_fail));
                    }
                });
            }
        }
    };

    /**
     * Static so that any fragment can start the camera; the result goes to that fragment's
     * onActivityResult, and the output file is kept in the static field.
     */
    public static void actionTakePhoto(Fragment fragment) {
        cameraTargetFile = new File(PathUtil.getInstance().getAccountAvatarPhotoDir(fragment.getActivity()), takePhotoFileName());
        Uri cameraFileUri;
        // Below Android N a file URI works; from N on, passing a file URI to another app throws,
        // so a FileProvider content URI is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraFileUri = Uri.fromFile(cameraTargetFile);
        } else {
            cameraFileUri = FileProvider.getUriForFile(fragment.getActivity(), PathUtil.getInstance().getFileProvider(), cameraTargetFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Lets the camera app write the photo to the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        fragment.startActivityForResult(intent, ACCOUNT_SET_PHOTO_RESULT_CODE);
    }

    private static String takePhotoFileName() {
        // Millisecond timestamp name, so each capture gets its own file in the avatar photo
        // directory.
        return System.currentTimeMillis() + ".jpg";
    }

    private void showUpdateAccountAvatarDialog() {
        String message = getString(net.cynefen.ares.app.R.string.modify_avatar);
        // A new builder each time, so each upload gets its own dialog and only the latest is kept
        // in the field.
        mUpdateAccountAvatarBuilder = DialogHelper.getMaterialProgressDialogBuilder(getActivity(), message, true);
        mUpdateAccountAvatarDialog = mUpdateAccountAvatarBuilder.show();
        mUpdateAccountAvatarDialog.setCancelable(false);
    }

    private void hideUpdateAccountAvatarDialog() {
        mUpdateAccountAvatarDialog.dismiss();
    }

    /**
     * Asks a crop activity for a square 1:1 crop scaled to 240x240 JPEG, read from the camera file
     * and written to a file in the account's avatar directory.
     */
    protected void startActionCrop(Account account, File sourceFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The source is turned into a content URI so the crop activity can read it.
        intent.setDataAndType(PathUtil.getImageContentUri(mContext, sourceFile), "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(account));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_FROM_PHOTO);
    }

    /**
     * Builds a per-second timestamped .jpeg name in the account's avatar directory and saves its
     * path in updateHeadImage before returning a file URI.
     */
    private Uri getUploadTempFile(Account account) {
        String uploadAvataPath = PathUtil.getInstance().getAccountAvatarFileDir(mContext, account.getEmail());
        String uploadAvataName = "mailchat_crop_" + TimeUtils.DateFormatYYMMDDHHMMSS.format(new Date()) + ".jpeg";
        File uploadAvataFile = new File(uploadAvataPath, uploadAvataName);
        updateHeadImage = uploadAvataFile.getAbsolutePath();
        return Uri.fromFile(uploadAvataFile);
    }

    /**
     * Confirming removes the account's push tag, deletes its private key when Sm9Login.isCnooc
     * holds, runs LoginOut and finishes the activity; cancelling only closes the dialog.
     */
    private void showDeleteAccountDialog() {
        String title = getString(net.cynefen.ares.app.R.string.mc_logout_title);
        String content = getString(net.cynefen.ares.app.R.string.mc_logout_notice);
        String buttonConfirm = getString(net.cynefen.ares.app.R.string.mc_logout_confirm);
        String cancel = getString(R.string.dialog_cancel);
        DialogHelper.getInstance().showDialog(getActivity(), title, content, buttonConfirm, cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                TagInfo tagInfo = new TagInfo();
                tagInfo.setTagName(mAccount.getEmail());
                Push.deleteTags(tagInfo);
                if (Sm9Login.isCnooc()) {
                    // Key deletion runs on its own callback; logout below goes ahead without
                    // waiting for it.
                    Sm9Login.getInstance().deletePrivate(mAccount.getEmail(), new SecurityCallBack() {
                        @Override
                        public void success() {
                            Log.i("deletePrivate", "删除密钥成功");
                        }

                        @Override
                        public void fail(String msg) {
                            Log.i("deletePrivate", msg);
                        }

                        @Override
                        public void noAction() {
                        }
                    });
                }
                dialog.dismiss();
                LoginOut.getInstance().loginOut(mAccounts, mAccountManager, mAccount, new LoginOut.LoginoutAction() {
                    @Override
                    public void changeSuc(Account model) {
                        // A non-null model is another account to switch to: it becomes the default
                        // and its token is extended. Null means none are left: account files are
                        // removed if the home directory exists, and login opens for this account's
                        // domain.
                        if (model != null) {
                            mAccountManager.setDefaultAccount(model);
                            pingToken(model);
                        } else {
                            if (new File(PathUtil.getInstance().getHomeDir()).exists()) {
                                OpenFileTypeUtil.delete(PathUtil.getInstance().getAccountDir(), getActivity());
                            }
                            LoginActivity.actionLogin(getActivity(), true, false, mAccount.getDomain());
                        }
                    }

                    @Override
                    public void changeFail() {

                    }
                });
                // Runs as soon as loginOut returns, without waiting for changeSuc or changeFail.
                getActivity().finish();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Called after a successful token extension: the fragment now points at the new default
     * account and a toast reports the switch.
     */
    private void setData() {
        mAccount = mAccountManager.getDefaultAccount();
        ToastUtil.showToast(mContext, mContext.getString(net.cynefen.ares.app.R.string.change_setting_account));
    }

    /**
     * The parameter hides the field, so here mAccount is the account being switched to, not the
     * one logged out.
     */
    private void pingToken(final Account mAccount) {
        Protocol.getInstance(getActivity()).extendToken(mAccount, new ContactCallBack(getActivity()) {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                // The response body is read once as UTF-8 and passed to ShowDilog; the parsed
                // value is null.
                String result = new String(response.body().bytes(), "utf-8");
                ShowDilog(result);
                Log.v("result", "token延时");
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                super.onError(call, e, i);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccountManager.deleteAccountAll(mAccount);
                        LoginActivity.actionLogin(mContext, true, false, mAccount.getDomain());
                    }
                });
            }

            @Override
            public void onResponse(Object o, int i) {
                // A successful extension only updates the held account and shows a toast; the
                // views keep their old content.
                setData();
            }
        });
    }
}
