/*
 * Fills six text fields of the user-info layout from string arguments, one key per field. It reads
 * the arguments only once, when the view is created.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.cynefen.ares.mail.R;

/**
 * The contact's details page: phone, fax, work number, company and department, as the arguments
 * carry them.
 */
public class UserInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Without arguments, an empty bundle returns null for every key, so each field shows
        // nothing. Keys must match exactly, including the capital F in Fax.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.tv_userinfo_phone)).setText(arguments.getString("phone"));
        ((TextView) view.findViewById(R.id.tv_userinfo_fax)).setText(arguments.getString("Fax"));
        ((TextView) view.findViewById(R.id.tv_userinfo_worknum)).setText(arguments.getString("worknum"));
        ((TextView) view.findViewById(R.id.tv_userinfo_company)).setText(arguments.getString("company"));
        ((TextView) view.findViewById(R.id.tv_userinfo_department)).setText(arguments.getString("department"));
        ((TextView) view.findViewById(R.id.tv_userinfo_departmentname)).setText(arguments.getString("departmentname"));
        return view;
    }
}
