/*
 * Lists help articles fetched from `HttpCenter` with type id 2 and opens the tapped one in
 * `WebViewActivity`, passing its href and title. A second button calls customer service once the
 * `CALL_PHONE` permission is granted. The inner adapter and the click listener read the activity's
 * `mHelpInfos` field directly, so the response handler only has to replace that field and notify
 * the adapter.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.HelpObj;
import com.valrevia.ec.citizencard.request.GetHelpInfoRequest;
import com.valrevia.ec.citizencard.response.GetHelpInfoResponse;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.functions.Action1;

public class ContactServiceActivity extends BaseActivity {
    @BindView(R.id.mHelpDataList)
    RecyclerView mHelpList;
    /**
     * Replaced wholesale by the response list. The adapter and listener read the field at call
     * time, so they always see the current list.
     */
    private ArrayList<HelpObj> mHelpInfos;
    private MyRecyclerAdapter mHelpInfosAdapter;
    @BindView(R.id.iv_contactServer)
    ImageView mIvContactServer;

    @Override
    public int getContentViewId() {
        return R.layout.activity_contactservice;
    }

    @Override
    protected void init() {
        super.init();
        // Must run before the request so the adapter exists when the callback notifies it.
        initRecyclerView();
        GetHelpInfoRequest request = new GetHelpInfoRequest();
        request.setType_id(2);
        HttpCenter.getHelpInfo(request, new HttpCenter.ActionListener<GetHelpInfoResponse>() {
            @Override
            public void onSuccess(GetHelpInfoResponse getHelpInfoResponse) {
                // A null data list keeps the empty list from `initRecyclerView`; the notify runs
                // in both cases.
                if(getHelpInfoResponse.getData() != null)
                    mHelpInfos = getHelpInfoResponse.getData();
                mHelpInfosAdapter.notifyDataSetChanged();
            }

            // Failures are ignored, and the list stays empty.
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    private void initRecyclerView() {
        mHelpList.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        //设置动画
        mHelpList.setItemAnimator(new DefaultItemAnimator());

        // 初始化数据
        mHelpInfos = new ArrayList<>();
        // 关联Adapter
        mHelpInfosAdapter = new MyRecyclerAdapter();
        mHelpList.setAdapter(mHelpInfosAdapter);
        // 设置监听器
        mHelpInfosAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // `position` comes from the holder's stored bind position and indexes the current
                // `mHelpInfos`.
                String url = mHelpInfos.get(position).getHref();
                Intent intent = new Intent(ContactServiceActivity.this,WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",mHelpInfos.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.img_back, R.id.iv_contactServer})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_contactServer: {
                // If permission is denied, nothing happens; the call is placed only when it is
                // granted.
                RxPermissions.getInstance(this).request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean)
                                    callService();
                            }
                        });
                break;
            }


        }
    }

    private void callService() {
        Intent intent = new Intent();
        // `ACTION_CALL` dials without the dialer's confirmation step and requires `CALL_PHONE`,
        // hence the permission request before this runs.
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:0000-0000000");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Reports the adapter position of a tapped row back to the activity.
     */
    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener lis) {
            listener = lis;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default value, so all rows share one view type and one layout.
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ContactServiceActivity.this).inflate(R.layout.item_helpdata, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HelpObj helpData = mHelpInfos.get(position);
            holder.tv_helpInfo.setText(helpData.getTitle());
            // Saved on each bind, so a recycled holder reports the row it currently shows rather
            // than an earlier one.
            holder.position = position;

        }


        @Override
        public int getItemCount() {
            // Never null, because `init` creates the list and the response replaces it only with
            // non-null data.
            return mHelpInfos.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_helpInfo;
            private View view_divider;
            int position;

            public MyViewHolder(View itemView) {
                super(itemView);
                // 对子View的操作
                tv_helpInfo = itemView.findViewById(R.id.tv_helpInfo);
                view_divider = itemView.findViewById(R.id.divider);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps before a listener is set are ignored.
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }

    }
}
