/*
 * Shows the signed-in account's conversation list in a RecyclerView and reports the unread total
 * to the host activity. onAttach insists the host implements MessageUnreadListener. onCreateView
 * gets the DialogViewModel and default account, and onViewCreated connects the adapter to the
 * paged Dialog list and the unread count. Each time the fragment is shown, onHiddenChanged reloads
 * the account if its sid is empty and, while the list is still empty, asks the server for up to
 * 100 aggregated entries. A static Handler is published while the view exists so other code can
 * reach this screen.
 */
package com.galvario.vmail.discuss.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvario.vmail.discuss.R;
import com.galvario.vmail.discuss.board.common.adapter.ConversionAdapter;
import com.galvario.vmail.discuss.httpservice.DiscussProtocol;
import com.galvario.vmail.discuss.listener.MessageUnreadListener;
import com.galvario.vmail.discuss.model.Dialog;
import com.galvario.vmail.discuss.viewmodel.DialogViewModel;
import com.galvario.vmail.discuss.viewmodel.MessagesViewModel;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.mars.xlog.Log;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.http.VmailCallBack;

import okhttp3.Response;

/**
 * A fragment representing a list of Conversion data.
 */
public class ConversionFragment extends Fragment {

    public static final int MESSAGE_NEW = 10051;
    public static final int MESSAGE_REFRESH = 10052;
    public static final int DIALOG_REFRESH = 10053;
    private DialogViewModel dialogViewModel;
    private MessagesViewModel messagesViewModel;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ConversionAdapter conversionAdapter;
    public static Handler handler;
    /**
     * Default account, read in onCreateView and replaced in onHiddenChanged when its sid is still
     * empty.
     */
    private Account mAccount;
    private List<Dialog> dialogs;
    /**
     * Host activity, set in onAttach; receives every non-null unread total from the view model.
     */
    private MessageUnreadListener unreadListener;


    @Override
    public void onAttach(@NonNull Context context) {
        // Failing here with a RuntimeException means later code can call unreadListener without a
        // null check.
        super.onAttach(context);
        if(context instanceof MessageUnreadListener){
            unreadListener = (MessageUnreadListener)context;
        } else {
            throw new RuntimeException(context.toString() +" must implement MessageUnreadListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_contact, container, false);
        recyclerView = view.findViewById(R.id.contact_list);
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance and
        // its paged LiveData survive configuration changes.
        dialogViewModel = new ViewModelProvider(this).get(DialogViewModel.class);
        mAccount = AccountManager.getInstance(getContext()).getDefaultAccount();
        // Static, so it always refers to the handler of the most recently created view, bound to
        // the looper of the thread that runs onCreateView; cleared when that view is destroyed.
        handler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                int what = msg.what;
                // Returning false means the callback did not consume the message, so the Handler's
                // own handleMessage also runs for it.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached before the observers below are registered, so the first emitted
        // list already has a RecyclerView to display in.
        conversionAdapter = new ConversionAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(conversionAdapter);

        dialogViewModel.getAll().observe(getActivity(), new Observer<PagedList<Dialog>>() {
            @Override
            public void onChanged(PagedList<Dialog> dialogList) {
                Log.d("ldo","onChanged "+dialogList.size());
                conversionAdapter.submitList(dialogList);
            }
        });

        dialogViewModel.getAlUnread().observe(getViewLifecycleOwner(),(integer->{
            // Null emissions are dropped, so the host only ever receives real counts.
            if(integer != null){
                unreadListener.unreadMessages(integer);
            }
        }));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the static reference also releases the anonymous callback, which holds this
        // fragment, once its view is gone.
        handler = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // TextUtils.isEmpty treats both null and "" as empty, so either case triggers a reload
            // of the default account before the sid is used.
            if (TextUtils.isEmpty(mAccount.getSid())) {
                Log.i("ConversionFragment", ">>>> The vmail service is being initialized......");
                mAccount = AccountManager.getInstance(getContext()).reLoadDefaultAccount();
            }

            // The request is made only while the adapter shows nothing, for example on the first
            // show with no stored dialogs; later shows with rows skip it.
            if(conversionAdapter.getItemCount() == 0){
                vmailAggregationList(mAccount.getSid(), 100);
            }

        }
    }

    private void vmailAggregationList(String sid, int limit) {
        Log.i("ConversionFragment", ">>>> Start load vmail aggregation list ......");
        // parseNetworkResponse decodes the body as UTF-8 and parses it into a fastjson2
        // JSONObject. onResponse only logs, so nothing from the reply reaches the adapter or the
        // database here.
        DiscussProtocol.getInstance().vmailAggregationList(sid, limit, new VmailCallBack() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // OkHttp response bodies can be read only once, and bytes() loads the whole body
                // into memory.
                String string = new String(response.body().bytes(), "utf-8");
                JSONObject result = JSON.parseObject(string);
                Log.i("TAG", "列表parseNetworkResponse:  123" + string);
                return result;
            }

            @Override
            public void onResponse(Object response, int id) {
                Log.i("TAG", "列表parseNetworkResponse:  456" );
            }
        });
    }

    private void createBitMap(String vCineaMd5) {
        // Draws sample text and a red rectangle outline into a 400×400 ARGB bitmap that stays
        // local to this method.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        //画笔绘制
        //--------------
        paint.setAntiAlias(true);//去掉画笔的锯齿
        paint.setStyle(Paint.Style.FILL);// 设置画笔的填充模式
        paint.setTextAlign(Paint.Align.LEFT);//字体相对起始点的位置
        // Paint text size is in pixels, not scaled units.
        paint.setTextSize(14); //字体大小
        paint.setTextSkewX(0.5f);  //歪斜角度
        paint.setUnderlineText(true); //字体下划线
        paint.setFakeBoldText(true);// 粗体

        canvas.drawText("测试代码,使用画笔绘制文字!", 10, 100, paint);

        paint.setStyle(Paint.Style.STROKE); //填充模式
        paint.setColor(Color.parseColor("#FF0000")); //画笔颜色
        paint.setStrokeWidth(20); // 画笔宽度
        paint.setStrokeJoin(Paint.Join.ROUND);// 设置拐角风格

        // The 20px stroke is centred on the edges of (10,200)-(350,350), so the painted outline
        // spans 0–360 horizontally and 190–360 vertically, still inside the 400×400 bitmap.
        canvas.drawRect(new Rect(10, 200, 350, 350), paint);
    }

    private void addDialogToAdapter(Dialog dialog){

    }

    private void refreshDialog(Dialog dialog){

    }

    private void refreshDialogList(List<Dialog> dialogList){

    }

    //将所有的消息设置为已读
    public void setAllMailRead(){

    }

}
