/*
 * Fragment that lists a conversation's recipients in a vertical RecyclerView with divider lines.
 * The list arrives through the constructor, which also stores a serializable copy in the
 * arguments. onCreate restores the list from that copy only when the field is still null, which
 * happens when the system recreates the fragment with the empty constructor. onCreateView then
 * hands the list to ContactsAdapter.
 */
package com.galvario.vmail.discuss.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.adapter.ContactsAdapter;
import com.galvario.vmail.discuss.model.User;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ContactsAdapter contactsAdapter;


    /**
     * Null only between construction by the empty constructor and onCreate.
     */
    private List<User> recipients;

    /**
     * Android recreates fragments through this constructor. It leaves recipients null, and onCreate
     * takes them back from the arguments.
     */
    public ContactFragment() {
    }

    /**
     * The field keeps the caller's list as passed. The arguments get an ArrayList copy because
     * Bundle.putSerializable needs a Serializable value and the incoming List type may not be one.
     */
    public ContactFragment(List<User> recipients) {
        this.recipients = recipients;
        Bundle args = new Bundle();
        args.putSerializable("recipients", new ArrayList<>(recipients));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (recipients == null) {
            // The cast is unchecked. The bundle entry can only hold what the constructor stored
            // under the same key.
            recipients = (List<User>) requireArguments().getSerializable("recipients");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_contact,container,false);
        recyclerView = view.findViewById(R.id.contact_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        //添加分割线
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        // The adapter receives the same list instance that was passed to the constructor (after a
        // recreation, the copy kept in the arguments).
        contactsAdapter = new ContactsAdapter(getContext(),recipients);
        recyclerView.setAdapter(contactsAdapter);
        return view;

    }
}
