/*
 * Shows the saved accounts in a swipe-to-delete list and lets the user switch the default account,
 * add an account, or delete one that is not current. decodeArguments must run before initData,
 * because initData stops without building the adapter when mAccount is null. Switching goes
 * through setData, which makes an account default, adds its push tags and refreshes the list. For
 * token accounts, pingToken then asks the server to extend the token; an error message containing
 * 407 offers to delete the account and log in again. Deletion and re-login both go through
 * LoginOut with the shared account list.
 */
package net.cynefen.ui.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvora.push.Push;
import com.pelvora.push.modle.TagInfo;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.app.R;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.MessageDialog;
import net.cynefen.ares.framework.view.SlideDeleteListView;
import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.adapter.ChangeAccountAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * describe : 切换账号
 */
public class ChangeAccountFragment extends BaseFragment {

    @BindView(R.id.liv_userlist)
    SlideDeleteListView liv_userlist;
    @BindView(R.id.btn_addaccount)
    LinearLayout btn_addaccount;

    /**
     * The argument value is passed to getAccountByEmail, so callers store the account's email
     * under this key.
     */
    public static String EXTRA_ACCOUNT_UUID = "account_uuid";
    /**
     * The account marked as current. setData replaces it with the manager's default, so after a
     * switch it holds the newly chosen account.
     */
    private Account mAccount;
    private List<Account> mAccounts;
    private String mDefaultAccountUuid;
    private ChangeAccountAdapter adapter;
    /**
     * Modal progress shown only while pingToken waits for the server.
     */
    private MaterialDialog mMaterialProgressDialog;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private AccountManager mAccountManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_account;
    }

    @Override
    public void initView(View mLayoutRoot) {

    }

    /**
     * With no arguments mAccount stays null, and initData then returns before touching the list.
     */
    @Override
    public void decodeArguments() {
        if (getArguments() != null) {
            String accountUuid = getArguments().getString(EXTRA_ACCOUNT_UUID);
            mAccount = AccountManager.getInstance(getActivity()).getAccountByEmail(accountUuid);
        }
    }

    /**
     * The builder is made once and kept. Each call builds a fresh dialog from it, and the dialog
     * is not cancelable, so the user cannot dismiss it while a request is pending.
     */
    private void initDialog() {

        if (mMaterialProgressDialogBuilder == null) {
            mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(
                    getActivity(), getString(com.pelvora.push.R.string.loading_view_loading), true);
        }
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        mMaterialProgressDialog.setCancelable(false);
    }

    @Override
    public void initData() {
        // Built before the null check, so the dialog exists even when no account was passed.
        initDialog();

        if (mAccount == null) return;
        mAccountManager=AccountManager.getInstance(getActivity());
        mAccounts = mAccountManager.getAllAccounts();
        if (mAccount == null || mAccounts.size() == 0) {
            mAccounts = mAccountManager.getAllAccounts();
        }

        mDefaultAccountUuid=mAccountManager.getDefaultAccount().getEmail();
        // The adapter gets the current email so it can mark that row as selected.
        adapter = new ChangeAccountAdapter(getActivity(), mAccounts, mAccount.getEmail());
        liv_userlist.setAdapter(adapter);
    }

    @Override
    public void setListener() {

        btn_addaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes an empty string where the re-login path in showDilog passes a domain.
                LoginActivity.actionLogin(getActivity(), false, true, "");
            }
        });

        liv_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Rows are compared by email, so tapping the current account's row does nothing.
                if (mAccount.getEmail().equals(mAccounts.get(position).getEmail()) == false) {

                    new MessageDialog.Builder(getActivity())
                            .setTitle("操作确认")
                            .setMessage("是否切换帐号至：\n" + mAccounts.get(position).getEmail() + "  ?")
                            .setConfirm("确定")
                            .setCancel("取消")
                            .setListener(new MessageDialog.OnListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {

                                    // 移除当前账号的推送标签
                                    TagInfo tagInfo = new TagInfo();
                                    // Uses mAccount before setData replaces it, so the tag removed
                                    // belongs to the account being left.
                                    tagInfo.setTagName(mAccount.getEmail());
                                    Push.deleteTags(tagInfo);

                                    Account account = mAccountManager.getAccountByEmail((mAccounts.get(position).getEmail()));
                                    Log.i("changeAccount","开始切换"+mAccounts.get(position).getEmail());
                                    // Both branches make the chosen account default first. Only
                                    // token accounts then ping, so the list already shows the
                                    // switch while the request runs.
                                    if (mAccountManager.getAccountByEmail((mAccounts.get(position).getEmail())).getIstoken()) {
                                        Log.i("changeAccount","开始ping"+account.getEmail());
                                        setData(account);
                                        pingToken(account);

                                    } else {
                                        setData(account);

                                    }
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        liv_userlist.setBtnDelClickListener(new SlideDeleteListView.BtnDeleteListern() {
            @Override
            public void deleteOnCliclListern(final int position) {
                // Matching is by email, so the current account cannot be removed here.
                if (mAccounts.get(position).getEmail().equals(mAccount.getEmail())) {
                    ToastUtil.showToast(getActivity(), "暂不支持删除当前登录帐号");
                } else {
                    final Account deletedAccount = mAccounts.get(position);

                    if (mAccounts.get(position).getIstoken() && StringUtils.isNotBlank(mAccount.getConfig().getPushApi())) {

                        if (mAccount.getIsReceiveNewNotify()) {
                        }
                    }
                    // 移除被删除账号的推送标签
                    TagInfo tagInfo = new TagInfo();
                    // The tag is removed before LoginOut runs, so it is gone even if changeFail is
                    // reported.
                    tagInfo.setTagName(deletedAccount.getEmail());
                    Push.deleteTags(tagInfo);
                    // The current account stays the default. changeFail leaves the list and the
                    // default as they were.
                    LoginOut.getInstance().loginOut(mAccounts, mAccountManager, deletedAccount, new LoginOut.LoginoutAction() {
                        @Override
                        public void changeSuc(Account newAccount) {

                            // newAccount is ignored. Re-applying mAccount refreshes the list and
                            // re-adds the current account's push tags.
                            setData(mAccount);
                        }

                        @Override
                        public void changeFail() {

                        }
                    });
                }
            }

        });
    }

    /**
     * Makes account the default and reads it back from the manager, so mAccount is whatever
     * getDefaultAccount returns rather than the argument itself.
     */
    private void setData(Account account) {

        Log.i("changeAccount","给默认"+account.getEmail());
        mAccountManager.setDefaultAccount(account);
        mAccount = mAccountManager.getDefaultAccount();
        // 添加新账号的推送标签
        Push.addTag(mAccount.getEmail());
        // setData only adds tags and removes none. The callers that move to another account delete
        // the old account's tag beforehand.
        Push.defaultTag(mAccount.getEmail());

        // The adapter is told the new current email so the selected row moves.
        adapter.notifyData(getActivity(), mAccounts, mAccount.getEmail());
    }

    /**
     * Runs after setData, so a failed ping does not undo the switch.
     */
    private void pingToken(final Account account) {
        mMaterialProgressDialog.show();
        Protocol.getInstance(getActivity()).extendTokenByUrl(account.getmServerUrl(),
                account, new VmailCallBack() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read as UTF-8 only to log it. Returning null means
                        // onResponse always receives null.
                        Log.v("result", "token延时" + new String(response.body().bytes(), "utf-8"));
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        mMaterialProgressDialog.dismiss();
                        // The substring may appear anywhere in the message, and the null check
                        // guards exceptions without a message. Such an error opens the re-login
                        // dialog; any other error shows a failure toast.
                        if (e.getMessage() != null && e.getMessage().contains("407")) {

                            showDilog(account);
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.change_account_fail));

                        }
                        // mAccount is already the account switched to, so this re-applies that
                        // account and refreshes the list rather than restoring the previous one.
                        setData(mAccount);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // On success only the progress dialog is closed, because the switch was
                        // applied before the request.
                        mMaterialProgressDialog.dismiss();
                        Log.i("changeAccount", "ping通" + account.getNodeHost());


                    }
                });
    }

    /**
     * delAccount is the account whose token ping failed. The confirm button deletes it through
     * LoginOut; the cancel button only dismisses.
     */
    private void showDilog(final Account delAccount) {
        String cancle = getString(com.pelvora.push.R.string.dialog_cancel);

        DialogHelper.getInstance().showDialog(getActivity(), "是否重新登录", "您的token已过期，是否删除信息去重新添加？"
                , "重新添加"
                , cancle, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        if (delAccount.getIstoken() && delAccount.getConfig().getPushApi() != null) {
                            if (delAccount.getIsReceiveNewNotify()) {
                            }
                        }
                        LoginOut.getInstance().loginOut(mAccounts, mAccountManager, delAccount, new LoginOut.LoginoutAction() {
                            @Override
                            public void changeSuc(Account newAccount) {

                                // After setData, mAccount is the default read back from the
                                // manager, so the login screen below opens with that account's
                                // domain.
                                setData(newAccount);
                                LoginActivity.actionLogin(getActivity(), false, true, mAccount.getDomain());

                            }

                            @Override
                            public void changeFail() {

                            }
                        });
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }
}
