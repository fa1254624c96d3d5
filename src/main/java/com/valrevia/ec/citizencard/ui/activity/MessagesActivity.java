/*
 * Shows the user's messages from HttpCenter.getMessages in a vertical RecyclerView. The adapter is
 * attached only inside the request callbacks, and both callbacks set mMsgDatas to a non-null list
 * first, which getItemCount and getItemViewType rely on. An empty list is drawn as one placeholder
 * row; tapping its image reports position -1, which starts a new request. Tapping a message with a
 * non-empty href opens WebViewActivity with that link and the message's type name as the title.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.MessageObj;
import com.valrevia.ec.citizencard.response.GetMessagesResponse;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;

public class MessagesActivity extends BaseActivity {
    @BindView(R.id.recyclerView_msg)
    RecyclerView mMsgList;
    private MyMsgAdapter mAdapter;
    private ArrayList<MessageObj> mMsgDatas;
    /**
     * View type of the placeholder row; message rows use super.getItemViewType, which for
     * RecyclerView.Adapter is 0.
     */
    private final static int EMPTY_VIEW = 1;

    @Override
    public int getContentViewId() {
        return R.layout.activity_messages;
    }

    @Override
    protected void init() {
        super.init();
        initRecylerView();
    }

    private void initRecylerView() {
        mMsgList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMsgList.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyMsgAdapter();
        // position is either a row index into mMsgDatas or -1 from the placeholder.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                if(postion == -1){
                    toast("重新获取数据中");
                    getMessages();
                }else{
                    // With no messages the only row is the placeholder, so there is nothing to
                    // index.
                    if (mMsgDatas != null && mMsgDatas.size() > 0) {
                        MessageObj msgObj = mMsgDatas.get(postion);
                        if(msgObj != null && !TextUtils.isEmpty(msgObj.getHref())){
                            Intent intent = new Intent(MessagesActivity.this, WebViewActivity.class);
                            intent.putExtra("url", msgObj.getHref());
                            intent.putExtra("title", msgObj.getType_name());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        getMessages();
    }

    /**
     * Each reply replaces mMsgDatas as a whole; a null data object or null rows fall back to an
     * empty list, which makes the placeholder appear.
     */
    private void getMessages() {
        HttpCenter.getMessages(new HttpCenter.ActionListener<GetMessagesResponse>() {
            @Override
            public void onSuccess(GetMessagesResponse response) {
                if(response.getData() != null && response.getData().getRows() != null){
                    mMsgDatas = response.getData().getRows();
                }else{
                    mMsgDatas = new ArrayList<>();
                }
                // Setting the adapter here rather than in initRecylerView means it is never
                // attached while mMsgDatas is still null, since the adapter calls
                // mMsgDatas.size().
                mMsgList.setAdapter(mAdapter);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mMsgDatas = new ArrayList<>();
                mMsgList.setAdapter(mAdapter);
            }
        });
    }

    @OnClick(R.id.img_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Callback from the view holders back to the activity.
     */
    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Reads the activity's mMsgDatas directly on every call instead of keeping its own copy, so a
     * new reply takes effect once the adapter is set again.
     */
    private class MyMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener lis) {
            this.listener = lis;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == EMPTY_VIEW) {
                View view = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.layout_empty_view, parent, false);
                holder = new EmptyViewHolder(view);
            } else {
                View itemView = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.item_message, parent, false);
                holder =  new MyViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // With zero messages, every position, which is only position 0 given getItemCount,
            // gets EMPTY_VIEW.
            return mMsgDatas.size() == 0 ? EMPTY_VIEW : super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setTag(position);
            if(holder instanceof MyViewHolder){
                ((MyViewHolder) holder).position = position;
                MessageObj msgObj = mMsgDatas.get(position);
                ((MyViewHolder) holder).tv_msgTitle.setText(msgObj.getType_name());
                ((MyViewHolder) holder).tv_msgContent.setText(msgObj.getTitle());
                ((MyViewHolder) holder).tv_msgTime.setText(msgObj.getPush_time());
                Glide.with(MessagesActivity.this).load(msgObj.getIcon_url()).into(((MyViewHolder) holder).img_msgIcon);
                // Hides the divider under the last row only; e.g. with 3 messages, position 2
                // hides it. The else branch is needed because a recycled holder may still have
                // GONE from an earlier bind.
                if(position == mMsgDatas.size() - 1){
                    ((MyViewHolder) holder).view_divider.setVisibility(View.GONE);;
                }else{
                    ((MyViewHolder) holder).view_divider.setVisibility(View.VISIBLE);
                }
            }else  if(holder instanceof EmptyViewHolder){
                ((EmptyViewHolder) holder).position = -1;
            }
        }

        @Override
        public int getItemCount() {
            // Example: 5 messages give 5 rows; 0 messages give 1 row for the placeholder.
            return mMsgDatas.size() > 0 ? mMsgDatas.size() : 1;
        }

        /**
         * Only the placeholder's image reacts to taps, not the whole row.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder {
            int position;
            private ImageView iv_empty;

            public EmptyViewHolder(View view) {
                super(view);
                iv_empty = view.findViewById(R.id.iv_empty);
                iv_empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }

        /**
         * The whole item view is clickable and reports the position stored by onBindViewHolder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            int position;
            private TextView tv_msgTitle;
            private TextView tv_msgContent;
            private TextView tv_msgTime;
            private View view_divider;
            private ImageView img_msgIcon;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_msgTitle = itemView.findViewById(R.id.tv_messageTitle);
                tv_msgContent = itemView.findViewById(R.id.tv_messageContent);
                tv_msgTime = itemView.findViewById(R.id.tv_messageTime);
                view_divider = itemView.findViewById(R.id.view_msgItemDiv);
                img_msgIcon = itemView.findViewById(R.id.img_messageIcon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }
}
