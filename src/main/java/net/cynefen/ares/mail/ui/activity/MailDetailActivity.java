/*
 * Shows one mail in a swipe-back screen that hosts a MailDetailFragment, with a toolbar title,
 * previous and next buttons, reply, reply-all and forward, and a hint when sending fails. onCreate
 * picks the account and the mail in order: a notification for another account switches the default
 * account; a "mailid" extra loads that uid from the local inbox; otherwise MailManager's current
 * mail is used, or one is rebuilt from notification extras. Previous and next come from a static
 * MailViewIndicator, which a caller may set before launch or which is built here from the inbox
 * list for notification launches, and which onDestroy clears. EventBus delivers MailSendResult
 * events, and the failure hint they raise hides again after five seconds.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mars.xlog.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.WaterMarkBg;
import net.cynefen.ares.framework.view.swipeback.SwipeBackLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.ares.mail.ui.fragment.MailDetailFragment;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reads and writes MailManager's current account and current mail, so the screen shows whatever
 * mail MailManager holds as current when it is created.
 */
public class MailDetailActivity extends BaseSwipeBackActivity {
    /**
     * An int extra where 1 marks a launch from a notification; an absent extra reads as 0 and
     * counts as a normal launch.
     */
    public static final String TAG_NOTIFY_MAIL_FLAG = "notify_into_mail";

    /**
     * The email of the account the notified mail belongs to, compared with the default account in
     * onCreate.
     */
    public static final String NOTIFY_ACCOUNT_MAIL = "notify_account_mail";

    /**
     * This extra and the ones below carry the fields used to rebuild a mail when MailManager has
     * no current mail; absent longs read as 0 and absent strings as null.
     */
    public static final String NOTIFY_MAIL_ID = "notify_mail_id";

    public static final String NOTIFY_MAIL_UID = "notify_mail_uid";

    public static final String NOTIFY_MAIL_MID = "notify_mail_mid";

    public static final String NOTIFY_MAIL_DATE = "notify_mail_date";

    public static final String NOTIFY_MAIL_FROM = "notify_mail_from";

    public static final String NOTIFY_MAIL_TO = "notify_mail_to";

    public static final String NOTIFY_MAIL_SUBJECT = "notify_mail_subject";

    public static final String NOTIFY_MAIL_PLAIN = "notify_mail_plain";
    public static final int SEND_MAIL_REQUEST_CODE = 12787;

    /**
     * Passed to SelectFolderActivity; onActivityResult matches it to hand the chosen folder to the
     * fragment.
     */
    public static final int REQUEST_CODE_SELECT_FOLDER = 7455;

    /**
     * Shared by every instance; null disables both navigation buttons and makes their clicks do
     * nothing.
     */
    private static MailViewIndicator sMailViewIndicator;

    private boolean isjoin;
    private String mailid;
    /**
     * Passes only the isJoin flag, so the mail shown is MailManager's current mail; if there is
     * none, onCreate finishes at once because this is not a notification launch.
     */
    public static void actionMailDetail(Context context, boolean isjoin) {
        Intent intent = new Intent(context, MailDetailActivity.class);
        intent.putExtra("isJoin", isjoin);
        context.startActivity(intent);
    }
    private Account mAccount;
    /**
     * True only for notification launches; it makes back open the main screen instead of the
     * default back behaviour.
     */
    private boolean mFromNotification = false;

    private TextView mTitleTextView, mSubTitleTextView;
    private FrameLayout mContainerFrameLayout;

    private MailManager mMailManager;
    private Mail mCurMail;
    private MailAccount mMailAccount;
    private MailDetailFragment mMailDetailFragment;
    private ImageView mBackBtnImageView;
    private RelativeLayout mBackBtnRelativeLayout;
    private Button mPreMailButton, mNextMailButton;
    /**
     * Set by onMailSendResult on a failed send that quotes the mail on screen; while true,
     * updateSendMailErrorHint shows the hint.
     */
    private boolean mSendMailFail = false;
    private RelativeLayout mSendMailErrorRelativeLayout;
    private ImageView mCancelSendErrorImageView;
    private ImageView tv_preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccount = AccountManager.getInstance(this).getDefaultAccount();
        ARouter.getInstance().inject(this);
        Intent intent = getIntent();
        isjoin = intent.getBooleanExtra("isJoin",false);
        mailid = intent.getStringExtra("mailid");
        if (intent != null) {
            int notifyFlag = intent.getIntExtra(TAG_NOTIFY_MAIL_FLAG, 0);
            // A notification for another account makes that account the default, so the
            // MailManager lookups below use it, and a toast names the switched-to account.
            if (notifyFlag == 1) {
                mFromNotification = true;
                String notifyAccount = intent.getStringExtra(NOTIFY_ACCOUNT_MAIL);
                if (!mAccount.getEmail().equals(notifyAccount)) {
                    mAccount = AccountManager.getInstance(this).getAccountByEmail(notifyAccount);
                    AccountManager.getInstance(this).setDefaultAccount(mAccount);

                    showCoustomToast(mAccount.getNickName(), mAccount.getEmail());
                }

            }
        }

        setContentView(R.layout.activity_mail_detail);
        setSwipeBack();
        tv_preview = findViewById(R.id.tv_preview);
        // The watermark text is the account email, four spaces, then today's date as
        // year-month-day.
        if(MailConfigManager.getInstance().isShowWaterMark()) {
            List<String> mList = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            mList.add(mAccount.getEmail() + "    " + dateFormat.format(new Date()));
            WaterMarkBg waterMarkBg = new WaterMarkBg(this , mList, -30, 13);
            tv_preview.setBackground(waterMarkBg);
        }

        mMailManager = MailManager.getInstance(this);
        mMailAccount = mMailManager.getCurrentAccount();

        // With no current mail account, one is derived from mAccount and made current, so the
        // folder lookups below have an account to use.
        if(mMailAccount==null){
            mMailAccount = mMailManager.getAccount(mAccount);
            mMailManager.setCurrentAccount(mMailAccount);
        }
        // A placeholder MailBean with the parsed uid is filled from the local inbox and made
        // current; any exception, such as a non-numeric id, is printed and skipped, leaving the
        // existing current mail.
        if(StringUtils.isNotBlank(mailid)){
            try {
                Mail mTempMail = new MailBean();
                mTempMail.setUid(Long.parseLong(mailid));
                mMailManager.loadLocalMails(mMailAccount, mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.INBOX),mTempMail);
                mMailManager.setCurrentMail(mTempMail);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        mCurMail = mMailManager.getCurrentMail();
        // Without a current mail, only a notification launch can continue; other launches finish
        // and return before any view or EventBus setup.
        if (mCurMail == null) {
            int notifyFlag = intent.getIntExtra(TAG_NOTIFY_MAIL_FLAG, 0);
            if (notifyFlag != 1) {
                finish();
                return;
            }

            long mailId = intent.getLongExtra(NOTIFY_MAIL_ID, 0);
            long mailUid = intent.getLongExtra(NOTIFY_MAIL_UID, 0);
            String mailMid = intent.getStringExtra(NOTIFY_MAIL_MID);
            long mailDate = intent.getLongExtra(NOTIFY_MAIL_DATE, 0);
            String mailFrom = intent.getStringExtra(NOTIFY_MAIL_FROM);
            String mailTo = intent.getStringExtra(NOTIFY_MAIL_TO);
            String mailSubject = intent.getStringExtra(NOTIFY_MAIL_SUBJECT);
            String mailPlain = intent.getStringExtra(NOTIFY_MAIL_PLAIN);

            // From and To each get one address, using the same string as name and address; Cc and
            // Bcc get empty lists, which compose's reply-all adds as they are. A missing date
            // reads as 0, the epoch.
            mCurMail = new MailBean();
            mCurMail.setId(mailId);
            mCurMail.setUid(mailUid);
            mCurMail.setMaId(mailMid);
            mCurMail.setDate(new Date(mailDate));
            List<MailAddress> mailAddressList = new ArrayList<>();
            mailAddressList.add(new MailAddressBean(mailFrom, mailFrom));
            mCurMail.setFrom(mailAddressList);
            mailAddressList = new ArrayList<>();
            mailAddressList.add(new MailAddressBean(mailTo, mailTo));
            mCurMail.setTo(mailAddressList);
            mailAddressList = new ArrayList<>();
            mCurMail.setCc(mailAddressList);
            mailAddressList = new ArrayList<>();
            mCurMail.setBcc(mailAddressList);
            mCurMail.setSubject(mailSubject);
            mCurMail.setPlain(mailPlain);

            // Made current so the fragment and upgradeContactWeightOnOpenEmail read this rebuilt
            // mail.
            mMailManager.setCurrentMail(mCurMail);
        }

        // With no indicator set and a notification launch, one is built over inbox mails loaded
        // once, up to the account's refresh window size; later inbox changes do not reach this
        // captured list.
        if (sMailViewIndicator == null) {
            int notifyFlag = intent.getIntExtra(TAG_NOTIFY_MAIL_FLAG, 0);
            if (notifyFlag == 1) {
                final List<Mail> mails = mMailManager.loadMails(mMailAccount, mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.INBOX), mMailAccount.getRefreshWindowSize());
                setMailViewIndicator(new MailViewIndicator() {
                    @Override
                    public Mail getPreMail(Mail curMail) {
                        // A linear search by id returns the mail before the match, or null if the
                        // list is empty, the match is first, or the id is absent. For ids [7, 5,
                        // 3] and current 5 the result is 7; for current 7 it is null.
                        if (mails == null || mails.size() == 0) {
                            return null;
                        }
                        for (int i = 0; i < mails.size(); ++i) {
                            if (mails.get(i).getId() == curMail.getId()) {
                                if (i == 0) {
                                    return null;
                                } else {
                                    return mails.get(i - 1);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public Mail getNextMail(Mail curMail) {
                        // The same search returns the mail after the match. For ids [7, 5, 3],
                        // current 5 gives 3 and current 3 gives null.
                        if (mails == null || mails.size() == 0) {
                            return null;
                        }
                        for (int i = 0; i < mails.size(); ++i) {
                            if (mails.get(i).getId() == curMail.getId()) {
                                if (i >= mails.size() - 1) {
                                    return null;
                                } else {
                                    return mails.get(i + 1);
                                }
                            }
                        }
                        return null;
                    }
                });
            }
        }
        mSendMailErrorRelativeLayout = findViewById(R.id.send_mail_error_hint_rl);
        // The hint hides itself; if the folder list fragment exists and has an outbox, MailManager
        // switches to that folder and the main screen opens with CLEAR_TOP. The screen finishes in
        // every case.
        mSendMailErrorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSendMailErrorRelativeLayout.setVisibility(View.GONE);
                FolderListFragment fragment = FolderListFragment.sInstance;
                if (fragment != null) {
                    MailFolder folder = fragment.getFolderByType(MailFolder.Type.OUTBOX);
                    if (folder != null) {
                        mMailManager.onSwitch(mMailAccount, folder, true);
                        BaseActionManager.getInstance().actionMain(MailDetailActivity.this, Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    }
                }
                finish();
            }
        });
        mCancelSendErrorImageView = findViewById(R.id.send_mail_error_cancel);
        mCancelSendErrorImageView.setVisibility(View.GONE);

        mTitleTextView = findViewById(R.id.textView_toolbar_title);
        mSubTitleTextView = findViewById(R.id.textView_toolbar_sub_title);

        mContainerFrameLayout = findViewById(R.id.container_fl);

        // Fragment arguments: the join flag always, and "vmailId" only when a mail id came with
        // the launch.
        Bundle bundle = new Bundle();

        bundle.putBoolean("isjoin",isjoin);
        if(StringUtils.isNotBlank(mailid)){
            bundle.putString("vmailId",mailid);
        }
        mMailDetailFragment = new MailDetailFragment();
        mMailDetailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fl, mMailDetailFragment).commit();

        mBackBtnImageView = findViewById(R.id.back_btn);
        // The back icon goes through onBackPressed, so notification launches return to the main
        // screen; the enclosing area below finishes directly and skips that handling.
        mBackBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBackBtnRelativeLayout = findViewById(R.id.back_btn_rl);
        mBackBtnRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPreMailButton = findViewById(R.id.pre_mail_btn);
        mNextMailButton = findViewById(R.id.next_mail_btn);
        // Enabled states are computed once here for the starting mail; clicks below change
        // mCurMail without recomputing them, and updateMailViewIndicator recomputes them.
        mPreMailButton.setEnabled(canViewPreMail());
        mNextMailButton.setEnabled(canViewNextMail());

        mPreMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null neighbour keeps the current mail and shows a toast instead.
                if (sMailViewIndicator != null) {
                    Mail mail = sMailViewIndicator.getPreMail(mCurMail);
                    if (mail != null) {
                        mCurMail = mail;
                        mMailDetailFragment.loadNewMail(mail);
                    } else {
                        ToastUtil.showToast(MailDetailActivity.this, getString(R.string.mc_mail_indicator_no_pre_mail));
                    }
                }
            }
        });

        mNextMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sMailViewIndicator != null) {
                    Mail mail = sMailViewIndicator.getNextMail(mCurMail);
                    if (mail != null) {
                        mCurMail = mail;
                        mMailDetailFragment.loadNewMail(mail);
                    } else {
                        ToastUtil.showToast(MailDetailActivity.this, getString(R.string.mc_mail_indicator_no_next_mail));
                    }
                }
            }
        });

        // Each button opens compose for the current mail; see compose for how the recipients are
        // chosen.
        findViewById(R.id.reply_mail_btn).setOnClickListener(v -> compose(Mail.Type.REPLY));
        findViewById(R.id.reply_all_mail_btn).setOnClickListener(v -> compose(Mail.Type.REPLY_ALL));
        findViewById(R.id.forward_mail_btn).setOnClickListener(v -> compose(Mail.Type.FORWARD));

        // Registration comes after the views exist, because onMailSendResult reads mCurMail and
        // the hint layout.
        upgradeContactWeightOnOpenEmail();
        EventBus.getDefault().register(this);
        setSwipeBackListener();

    }

    private void setSwipeBackListener(){
        // Only onfinish acts: a completed swipe goes through onBackPressed, the same path as the
        // back icon.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onfinish() {
                onBackPressed();
            }
        });

    }

    /**
     * Moves the screen to the given mail and recomputes both button states; each check calls the
     * indicator, which for the one built in onCreate scans the captured list.
     */
    public void updateMailViewIndicator(Mail mail) {
        mCurMail = mail;
        mPreMailButton.setEnabled(canViewPreMail());
        mNextMailButton.setEnabled(canViewNextMail());
    }

    private boolean canViewPreMail() {
        return sMailViewIndicator != null && sMailViewIndicator.getPreMail(mCurMail) != null;
    }

    private boolean canViewNextMail() {
        return sMailViewIndicator != null && sMailViewIndicator.getNextMail(mCurMail) != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static indicator keeps a later instance from reusing navigation built for
        // this one.
        clearMailViewIndicator();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // For notification launches the main screen is opened through actionMainByPrompt and this
        // screen finishes, instead of the default back behaviour.
        if (mFromNotification) {
            BaseActionManager.getInstance().actionMainByPrompt(this, mFromNotification);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens compose quoting the mail on screen: a reply goes to its sender, a reply to all also
     * to its other recipients (not this account), a forward to no one yet.
     */
    private void compose(Mail.Type type) {
        List<MailAddress> to = new ArrayList<>();
        List<MailAddress> cc = new ArrayList<>();
        if (type != Mail.Type.FORWARD) {
            to.addAll(mCurMail.getFrom());
        }
        if (type == Mail.Type.REPLY_ALL) {
            to.addAll(mCurMail.getTo());
            cc.addAll(mCurMail.getCc());
            // The scan runs backwards so each removal does not shift indices not yet visited; the
            // match ignores case, and other duplicates, such as the sender also listed in To, are
            // kept.
            for (List<MailAddress> addresses : Arrays.asList(to, cc)) {
                for (int i = addresses.size() - 1; i >= 0; i--) {
                    if (addresses.get(i).getAddress().equalsIgnoreCase(mMailAccount.getEmail())) {
                        addresses.remove(i);
                    }
                }
            }
        }
        // A subject of "Hello" becomes "Re: Hello" or "Fwd: Hello"; a null subject gives just the
        // prefix, and an existing prefix gets another one added in front.
        String subject = (type == Mail.Type.FORWARD ? "Fwd: " : "Re: ") + (mCurMail.getSubject() != null ? mCurMail.getSubject() : "");
        // Addresses go as parallel email and name arrays, together with the current mail's id.
        MailComposeActivity.actionStart(this, -1L, type, emails(to), names(to), emails(cc), names(cc), null, null,
                subject, null, mCurMail.getId(), null);
    }

    /**
     * Keeps list order, so index i here and in names describes the same recipient.
     */
    private static String[] emails(List<MailAddress> addresses) {
        String[] emails = new String[addresses.size()];
        for (int i = 0; i < emails.length; i++) {
            emails[i] = addresses.get(i).getAddress();
        }
        return emails;
    }

    private static String[] names(List<MailAddress> addresses) {
        String[] names = new String[addresses.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = addresses.get(i).getName();
        }
        return names;
    }

    /**
     * Raises the weight of the current mail's first sender by 1 for the default account; any
     * exception, such as an empty From list, is logged and ignored.
     */
    private void upgradeContactWeightOnOpenEmail() {
        try {
            String toEmail = mMailManager.getCurrentMail().getFrom().get(0).getAddress();
            BaseContactManager.getInstance().upgradeContactWeight(toEmail, 1, mAccount.getEmail());
        } catch (Exception e) {
            Log.e("upgradeContactWeightOnOpenEmail", e.getLocalizedMessage());
        }
    }

    /**
     * Inflates layout_toast with the two strings and shows it near the top, offset 300 pixels, for
     * the long duration.
     */
    private void showCoustomToast(String name, String email) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast,
                findViewById(R.id.toast_layout_root));
        TextView nicknameTextView = layout.findViewById(R.id.tv_nickname);
        TextView emailTextView = layout.findViewById(R.id.tv_email);
        nicknameTextView.setText(name);
        emailTextView.setText(email);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 300);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Shows the hint for five seconds while a failure is recorded; otherwise it hides the hint at
     * once.
     */
    public void updateSendMailErrorHint() {
        if (mSendMailFail) {
            mSendMailErrorRelativeLayout.setVisibility(View.VISIBLE);
            scheduleHideTopHint();
        } else {
            mSendMailErrorRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The hint is hidden 5000 ms later on the UI thread. Each call starts its own Timer, which
     * ends after its one task.
     */
    private void scheduleHideTopHint() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling ends the timer's thread after this single run; the view is changed on
                // the UI thread because TimerTask runs on the timer's own thread.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendMailErrorRelativeLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 5000);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The chosen folder comes back through onActivityResult under REQUEST_CODE_SELECT_FOLDER.
     */
    public void actionSelectFolder(long curFolderId){
        SelectFolderActivity.actionSelectFolder(this, REQUEST_CODE_SELECT_FOLDER, curFolderId);
    }


    /**
     * Runs on the main thread; only results quoting the mail on screen count, and a success does
     * not hide a hint already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailSendResult(MailSendResult result) {

        if (result.mQuotedMailId == mCurMail.getId()) {
            if (result.mResult == MailSendResult.Result.Fail) {
                mSendMailFail = true;
                updateSendMailErrorHint();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The folder choice reaches the fragment only on RESULT_OK, with the id from
        // "selected_folder" or 0 if it is absent; the file preview result is only logged.
        if (requestCode == REQUEST_CODE_SELECT_FOLDER) {

            if(mMailDetailFragment!=null && resultCode == Activity.RESULT_OK){
                long folderId = data.getLongExtra("selected_folder", 0);
                mMailDetailFragment.handleSelectFolderResult(resultCode, folderId);
            }
        }else if (requestCode == MailManager.REQUEST_CODE_OPEN_FILE) {
            Log.i("REQUEST_CODE_OPEN_FILE", "MailDetail 文件预览结束 : " + requestCode + "," + resultCode + "," + data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新标题
     */
    public void updateToolbar(String mailSubject, String mailDate){
        // Subjects of 16 or more characters show their first 15 plus "...", so a 20-character
        // subject shows 18 characters; shorter subjects show in full.
        if(mailSubject.length()>=16){
            mTitleTextView.setText(mailSubject.substring(0,15)+"...");
        }else {
            mTitleTextView.setText(mailSubject);
        }
        mSubTitleTextView.setText(mailDate);
    }

    /**
     * Both static accessors lock the class, so writes to the shared indicator do not interleave.
     */
    public static synchronized void clearMailViewIndicator() {
        sMailViewIndicator = null;
    }

    public static synchronized void setMailViewIndicator(MailViewIndicator mailViewIndicator) {
        sMailViewIndicator = mailViewIndicator;
    }


    /**
     * Each method returns the neighbouring mail, or null when there is none; null disables the
     * matching button.
     */
    public interface MailViewIndicator {
        Mail getPreMail(Mail curMail);
        Mail getNextMail(Mail curMail);
    }


}
