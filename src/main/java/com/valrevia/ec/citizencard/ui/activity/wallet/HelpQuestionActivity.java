/*
 * Loads help questions of one fixed type from the server and lists their titles. Tapping a title
 * opens its link in WebViewActivity. The adapter reads the activity's mHelpInfos field on every
 * call, so replacing that list and notifying the adapter is how fetched data appears. Until a
 * successful response with data arrives, the list stays empty.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.HelpObj;
import com.valrevia.ec.citizencard.request.GetHelpInfoRequest;
import com.valrevia.ec.citizencard.response.GetHelpInfoResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;

public class HelpQuestionActivity extends BaseActivity {

    @BindView(R.id.mHelpDataList)
    RecyclerView mHelpList;

    private MyRecyclerAdapter mHelpInfosAdapter;

    private ArrayList<HelpObj> mHelpInfos;

    @Override
    public int getContentViewId() {
        return R.layout.activity_help_question;
    }

    @Override
    protected void init() {
        super.init();

        // The adapter and the empty list are created before the request, so the success callback
        // always has an adapter to notify.
        initRecyclerView();
        GetHelpInfoRequest request = new GetHelpInfoRequest();
        request.setType_id(8);
        HttpCenter.getHelpInfo(request, new HttpCenter.ActionListener<GetHelpInfoResponse>() {
            @Override
            public void onSuccess(GetHelpInfoResponse response) {
                if (response.getData() != null) {
                    // Swaps the field to the response list rather than copying into the old one. A
                    // null data keeps the empty list, and the notify then just redraws nothing.
                    mHelpInfos = response.getData();
                }
                mHelpInfosAdapter.notifyDataSetChanged();
            }

            // Failures are ignored, leaving the list empty with no message.
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    private void initRecyclerView() {

        mHelpList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mHelpList.setItemAnimator(new DefaultItemAnimator());

        mHelpInfos = new ArrayList<>();
        mHelpInfosAdapter = new MyRecyclerAdapter();
        mHelpList.setAdapter(mHelpInfosAdapter);

        mHelpInfosAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the link under "url" along with the item's title. The recharge screen
                // uses the "urlData" key instead.
                String url = mHelpInfos.get(position).getHref();
                Intent intent = new Intent(HelpQuestionActivity.this,WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",mHelpInfos.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }


    private class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {

        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener lis) {
            this.listener = lis;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(HelpQuestionActivity.this).inflate(R.layout.item_helpdata, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HelpObj helpData = mHelpInfos.get(position);
            holder.tv_helpInfo.setText(helpData.getTitle());
            // Stores the bound position on the holder so the item click reports the index last
            // bound to that row.
            holder.position = position;
        }

        @Override
        public int getItemCount() {
            // Reads the current field each time, so the count follows whichever list was last
            // assigned.
            return mHelpInfos.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_helpInfo;
            private View view_divider;
            int position;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_helpInfo = itemView.findViewById(R.id.tv_helpInfo);
                view_divider = itemView.findViewById(R.id.divider);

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

    /**
     * A local click callback used only by this adapter, separate from the adapter package's
     * OnItemClickListener.
     */
    private interface OnItemClickListener {
        void onItemClick(int position);
    }
}
