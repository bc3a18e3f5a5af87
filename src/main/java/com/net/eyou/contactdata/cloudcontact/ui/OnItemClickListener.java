package com.net.eyou.contactdata.cloudcontact.ui;

import android.view.View;

import com.net.eyou.contactdata.model.UserEntity;
import com.thegrizzlylabs.sardineandroid.DavResource;

import java.util.List;

/**
 * A tapped row of the cloud address book: a folder (userEntity null) or a contact.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, List<DavResource> davServerInfoList, UserEntity userEntity);
}
