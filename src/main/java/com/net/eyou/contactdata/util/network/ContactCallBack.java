/*
 * Base callback for contact requests that turns an expired or rejected login into a re-login
 * prompt. Both onError and ShowDilog lead to showDilog, which opens a one-button dialog naming the
 * account captured at construction. Confirming the dialog calls cleanAccount, which unregisters
 * push, logs out all accounts and finishes the activity, so the context must be an Activity.
 */
package com.net.eyou.contactdata.util.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelvora.push.Push;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.ToastUtil;

import okhttp3.Call;

public abstract class ContactCallBack<T> extends VmailCallBack<T> {
    /**
     * Default account read once in the constructor; the dialog keeps naming it even if the default
     * changes afterwards.
     */
    private Account mAccount;
    private AccountManager mAccountManager;
    Context context;
    Handler handler;

    public ContactCallBack(Context context) {
        this.context = context;
        mAccountManager = AccountManager.getInstance(context);
        mAccount = mAccountManager.getDefaultAccount();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        // After the parent's handling, only messages containing 407 open the dialog; a null
        // message or a null context skips it.
        if (e.getMessage() != null && e.getMessage().contains("407") && context != null) {
            showDilog(mAccount);
        }
    }

    /**
     * Lets callers check a server error text; only the two token failures below open the dialog,
     * and eMessage must not be null.
     */
    public void ShowDilog(String eMessage){
        if (eMessage.contains("client auth jwt signature is wrong") ||
                eMessage.contains("Client Access Token Expired")){
            showDilog(mAccount);
        }
    }

    /**
     * 清理账号
     */
    private void cleanAccount() {
        // Reads the current default again instead of using mAccount, and logs out every account
        // the manager lists.
        AccountManager mAccountManager = AccountManager.getInstance(context);
        Account account = mAccountManager.getDefaultAccount();
        final List<Account> accounts = mAccountManager.getAllAccounts();
        // 注销所有账号前，取消推送
        Push.unRegister();
        LoginOut.getInstance().loginOut(accounts, mAccountManager, account,
                new LoginOut.LoginoutAction() {
                    @Override
                    public void changeSuc(Account account) {
                        ToastUtil.showToast(context, "token 过期，请重新登录");
                        // On success a toast is shown and the error-code route opens with
                        // change_account set; a failure does nothing.
                        ARouter.getInstance().build("/contact/errorcode")
                                .withBoolean("change_account",true)
                                .navigation();
                    }

                    @Override
                    public void changeFail() {

                    }

                });
        ((Activity)context).finish();
    }

    /**
     * 弹出对话框
     *
     * @param account
     */
    private void showDilog(final Account account) {
        String content = "请重新登录 " + account.getEmail() + "帐号";
        DialogHelper.getInstance().showDialog((Activity) context, "登录信息已过期",
                content, "确认", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cleanAccount();
                    }
                });
    }
}
