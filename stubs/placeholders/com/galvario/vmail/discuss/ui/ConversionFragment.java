/*
 * Placeholder for the first-commit src/main/java/com/galvario/vmail/discuss/ui/ConversionFragment.java
 * (the IM tab), which stays out of the build until the chat (discuss) part compiles; MainTab names
 * this class. It sits under stubs/placeholders/ because the pom's exclude of the real file's path
 * (com/galvario/vmail/discuss/ui/ConversionFragment.java) applies to every source root. Delete
 * this file when the real one comes into the build. Like the real one, it requires
 * its host to be a MessageUnreadListener; it shows a plain placeholder layout.
 */
package com.galvario.vmail.discuss.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galvario.vmail.discuss.listener.MessageUnreadListener;

import net.cynefen.ares.app.R;

public class ConversionFragment extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof MessageUnreadListener)) {
            throw new RuntimeException(context.toString() + " must implement MessageUnreadListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_placeholder, container, false);
    }
}
