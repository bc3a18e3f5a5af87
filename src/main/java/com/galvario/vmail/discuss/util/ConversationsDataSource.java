/*
 * A positional paging source that invents its data. Each load returns new, default-constructed
 * Dialog objects rather than reading stored conversations. loadInitial reports the requested size
 * as the total count, so the paged list treats that first batch as the whole data set.
 */
package com.galvario.vmail.discuss.util;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.galvario.vmail.discuss.model.Dialog;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

public class ConversationsDataSource extends PositionalDataSource<Dialog> {
    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<Dialog> callback) {
        int totalCount = params.requestedLoadSize;
        Log.d("ldo", "PositionPageDataSource loadInitial " + totalCount);
        // For requestedLoadSize 40, this delivers 40 new Dialogs at position 0 with a total of 40.
        callback.onResult(getSubList(0, totalCount), 0, totalCount);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Dialog> callback) {
        Log.d("ldo", "PositionPageDataSource loadRange" + params.startPosition + params.loadSize);

        callback.onResult(getSubList(params.startPosition, params.loadSize));
    }

    /**
     * Returns exactly `end` new Dialogs, and start has no effect. For example, getSubList(40, 20)
     * gives 20 items, the same as getSubList(0, 20).
     */
    public List<Dialog> getSubList(int start, int end) {
        List<Dialog> dialogArrayList = new ArrayList<>();
        for (int i =0; i<end;i++){
            dialogArrayList.add(new Dialog());
        }
        return dialogArrayList;
    }
}
