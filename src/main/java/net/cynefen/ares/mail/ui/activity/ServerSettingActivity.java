/*
 * Callers open it with actionServerSetting, passing the account's email and whether the fields may
 * be changed, and onCreate looks the account up by that email. show fills one host, port and ssl
 * row from a ServerConfig.MailServer and locks it when the screen is read-only. read builds a new
 * MailServer from the same row. save reads both rows before changing anything, then stores the
 * config through AccountManager and hands the servers to the mail account.
 */
package net.cynefen.ares.mail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAccountBean;

/**
 * The IMAP and SMTP servers (host, port, ssl) of an account's ServerConfig. When editable, saving
 * stores them in the account and gives them to its mail account, so the next sync and send use them.
 */
public class ServerSettingActivity extends AppCompatActivity {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_EDITABLE = "editable";

    private Account mAccount;
    private EditText mImapHostEditText, mImapPortEditText, mSmtpHostEditText, mSmtpPortEditText;
    private Spinner mImapSslSpinner, mSmtpSslSpinner;

    public static void actionServerSetting(Context context, String email, boolean editable) {
        Intent intent = new Intent(context, ServerSettingActivity.class);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_EDITABLE, editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_setting);
        // Read-only when the extra is missing.
        boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
        mAccount = AccountManager.getInstance(this).getAccountByEmail(getIntent().getStringExtra(EXTRA_EMAIL));
        // With no matching account the activity finishes before any view is bound, so save can
        // rely on mAccount being set.
        if (mAccount == null) {
            finish();
            return;
        }
        ServerConfig config = mAccount.getConfig();
        mImapHostEditText = findViewById(R.id.et_server_imap_host);
        mImapPortEditText = findViewById(R.id.et_server_imap_port);
        mImapSslSpinner = findViewById(R.id.sp_server_imap_ssl);
        mSmtpHostEditText = findViewById(R.id.et_server_smtp_host);
        mSmtpPortEditText = findViewById(R.id.et_server_smtp_port);
        mSmtpSslSpinner = findViewById(R.id.sp_server_smtp_ssl);
        show(config.getImap(), mImapHostEditText, mImapPortEditText, mImapSslSpinner, editable);
        show(config.getSmtp(), mSmtpHostEditText, mSmtpPortEditText, mSmtpSslSpinner, editable);

        findViewById(R.id.iv_server_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button saveButton = findViewById(R.id.btn_server_setting_save);
        // Save is hidden on a read-only screen, so save() only runs when the fields are editable.
        saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void show(ServerConfig.MailServer server, EditText host, EditText port, Spinner ssl, boolean editable) {
        // Each spinner gets its own adapter over the same string array; a row's position in that
        // array is the ssl value kept in MailServer.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mc_server_setting_ssl,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ssl.setAdapter(adapter);
        // A missing server leaves the host and port blank and the spinner on its first entry.
        if (server != null) {
            host.setText(server.getHost());
            port.setText(String.valueOf(server.getPort()));
            // The stored ssl value is used directly as the spinner position, so it has to lie
            // within the array.
            ssl.setSelection(server.getSsl());
        }
        host.setEnabled(editable);
        port.setEnabled(editable);
        ssl.setEnabled(editable);
    }

    private static ServerConfig.MailServer read(EditText host, EditText port, Spinner ssl) {
        ServerConfig.MailServer server = new ServerConfig.MailServer();
        server.setHost(host.getText().toString().trim());
        // Throws NumberFormatException for an empty, non-numeric or out-of-int port such as "" or
        // "44x"; save catches it.
        server.setPort(Integer.parseInt(port.getText().toString().trim()));
        // Stores the spinner position, the inverse of show's setSelection.
        server.setSsl(ssl.getSelectedItemPosition());
        return server;
    }

    private void save() {
        ServerConfig.MailServer imap, smtp;
        // Both rows are read before the config is touched, so a bad port in either one leaves the
        // saved servers as they were.
        try {
            imap = read(mImapHostEditText, mImapPortEditText, mImapSslSpinner);
            smtp = read(mSmtpHostEditText, mSmtpPortEditText, mSmtpSslSpinner);
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, getString(R.string.save_fail));
            return;
        }
        ServerConfig config = mAccount.getConfig();
        config.setImap(imap);
        config.setSmtp(smtp);
        mAccount.setConfig(config);
        // The same account object, now carrying the new config, is stored through addAccount.
        AccountManager.getInstance(this).addAccount(mAccount);

        // The mail account copied its servers from its own copy of the account when it was made, so
        // both get them too (that copy is what its other setters save).
        MailAccount mailAccount = MailManager.getInstance(this).getAccount(mAccount);
        ((MailAccountBean) mailAccount).setServerConfig(config);
        // Security.parseValue turns the stored spinner position into the mail account's security
        // value; the login passed is the mail account's email.
        mailAccount.setImap(imap.getHost(), mailAccount.getEmail(), imap.getPort(), MailAccount.Security.parseValue(imap.getSsl()));
        mailAccount.setSmtp(smtp.getHost(), mailAccount.getEmail(), smtp.getPort(), MailAccount.Security.parseValue(smtp.getSsl()));
        ToastUtil.showToast(this, getString(R.string.save_success));
        // Closes only after both the stored account and the mail account hold the new servers.
        finish();
    }
}
