/*
 * Placeholder for the framework's file picker page (net.cynefen.ares.framework.ui.fragment.FilePickerFragment),
 * which is not in this tree: DisplayFragmentWithBackBtnEnum.FILE_PICKER names its class, and the
 * page that shows it is not in the tree either. Shows a placeholder.
 */
package net.cynefen.ares.framework.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FilePickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("files");
        return placeholder;
    }
}
