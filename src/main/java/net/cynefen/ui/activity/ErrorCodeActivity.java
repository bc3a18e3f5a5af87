package net.cynefen.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

import net.cynefen.ares.framework.arouter.ARouterUtil;

/**
 * Target of the "/contact/errorcode" route, opened after an expired sign-in has logged the
 * accounts out: the user signs in again, in a new task.
 */
@Route(path = ARouterUtil.CONTACT_ERRORCODE)
public class ErrorCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginActivity.actionLogin(this, true, false, "");
        finish();
    }
}
