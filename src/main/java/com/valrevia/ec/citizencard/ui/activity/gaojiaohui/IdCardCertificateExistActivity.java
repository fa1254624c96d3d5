/*
 * Lists the ID-copy certification records read from the SIM through the PKI applet and shows the
 * holder's name fetched from the server. It also offers pull-to-refresh, a long-press delete and a
 * header that fades in as the list scrolls. loadDatas fills mStrOrders, then loadDatasFromRcc
 * selects the applet, verifies the PIN and hands off to sendData, which reads records one by one
 * into mRecordBeens and refreshes CertificateAdapter. getRealName posts an XML request whose reply
 * arrives in downSucc and fills the list header. Refresh, an EventBus MessageEvent and deletion
 * all repeat the same applet-select and PIN-verify steps first.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.captainjacksparrow.util.LogUtils;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.CertificationRecordBean;
import com.valrevia.ec.citizencard.response.RealNameResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;
import com.valrevia.ec.citizencard.ui.view.HeadView;
import com.valrevia.ec.citizencard.util.HttpUtil;
import com.valrevia.ec.citizencard.util.MyDataSender;
import com.valrevia.ec.citizencard.util.XmlParseUtil;
import com.valrevia.ec.citizencard.util.XmlUtil;
import com.valrevia.idcopytorcc.inter.OnChooseAppletCallback;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;
import com.valrevia.idcopytorcc.sdk.IdCopyToRcc;
import com.valrevia.idcopytorcc.util.StringUtil;
import com.valrevia.sim.sdk.ValreviaSim;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements HttpUtil.DownLoadListener so that getRealName can pass the activity itself as the
 * listener and receive the server reply in downSucc.
 */
public class IdCardCertificateExistActivity extends BaseActivity implements HttpUtil.DownLoadListener {

    @BindView(R.id.lv_certificate)
    ListView mCertificateListView;//证书列表
    @BindView(R.id.iv_back)
    ImageView mIvBack;//返回按钮
    /**
     * Its alpha is set on every scroll event from the estimated scroll offset computed in
     * initListViewScrollListener.
     */
    @BindView(R.id.headView)
    HeadView mHeadView;//头部遮挡布局

    private ImageView mIvCard;//证书（身份证底部）
    private TextView mTvCardName;//顶部布局身份证名字
    private TextView mTvCardNo;//顶部布局身份证号

    private PtrClassicFrameLayout mPtrFrame;//刷新
    /**
     * Rows shown by CertificateAdapter, in the order sendData reads them. The list is cleared
     * before each reload so rows do not repeat.
     */
    private List<CertificationRecordBean> mRecordBeens;//证书记录实体类数组要显示的数据
    private CertificateAdapter mCertificateAdapter;//证书列表适配器
    private IdCopyToRcc mIdCopyToRcc;//pki
    private ValreviaSim mValreviaSim;//sim卡
    private MyDataSender mSender;//命令发送车
    /**
     * Record numbers as two-digit hex, filled in loadDatas. sendData loops over them in order, so
     * they must be set before any read starts.
     */
    private String[] mStrOrders;//命令

    /**
     * Static, so every instance shares it, and it must hold the ID number before getRealName runs.
     * downSucc shows it as is in the header.
     */
    public static String mIdNum;//身份证号
    /**
     * Created on the first long press and reused for every later one.
     */
    private MyDialog1 mDeleteCardNoteDialog;//删除证书时的警告框

    @Override
    public int getContentViewId() {
        return R.layout.activity_id_card_certificate_exist;
    }

    @Override
    protected void init() {

        initListViewScrollListener();//监听listView滑动

        //加载布局
        View headView = getLayoutInflater().inflate(R.layout.lv_certificate_head, null);

        // These views belong to the inflated list header, not to the activity layout, so they are
        // looked up on headView.
        mIvCard = headView.findViewById(R.id.iv_sfz_bottom);
        mTvCardName = headView.findViewById(R.id.tv_cardName);
        mTvCardNo = headView.findViewById(R.id.tv_cardNo);

        // As a header it takes list position 0 and scrolls with the rows, and the scroll
        // listener's offset sum relies on that.
        mCertificateListView.addHeaderView(headView);

        mPtrFrame = findViewById(R.id.rotate_header_grid_view_frame);

        mValreviaSim = MyApplication.mValreviaSim;
        // One sender wraps the application's SIM object. The PKI helper and the direct sendData
        // calls below share this one instance.
        mSender = new MyDataSender(mValreviaSim);
        mIdCopyToRcc = IdCopyToRcc.getInstance(mSender);
        mRecordBeens = new ArrayList<>();
        mCertificateAdapter = new CertificateAdapter();

        mCertificateListView.setAdapter(mCertificateAdapter);

        //点击事件
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IdCardCertificateExistActivity.this, MainActivity.class));
                finish();
            }
        });


        mIvCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDeleteCardNoteDialog == null) {
                    mDeleteCardNoteDialog = new MyDialog1(IdCardCertificateExistActivity.this, R.layout.mydialog);
                    mDeleteCardNoteDialog.setMessage("确定执行删除凭证操作吗?");
                    mDeleteCardNoteDialog.setCancelable(false);
                    mDeleteCardNoteDialog.setCanceledOnTouchOutside(false);

                    mDeleteCardNoteDialog.setNegativeOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDeleteCardNoteDialog.dismiss();
                        }
                    });
                }
                // The positive listener is set again on every long press, replacing the previous
                // one. The loading dialog it opens is closed either on successful delete or in
                // onDeleteFailed.
                mDeleteCardNoteDialog.setPositiveOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog(R.layout.view_tips_loading2, "正在删除", false, false);
                        deleteCertificate();
                        mDeleteCardNoteDialog.dismiss();
                    }
                });
                mDeleteCardNoteDialog.show();
                return false;
            }
        });

        // 下拉刷新
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);

        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a fixed 1000 ms delay, the refresh indicator is closed first. Then the
                // list is cleared, and both the card read and the name request run again.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.refreshComplete();
                        mRecordBeens.clear();
                        mCertificateAdapter.notifyDataSetChanged();
                        loadDatasFromRcc();
                        getRealName();
                    }
                }, 1000);
            }
        });

    }

    @Override
    protected void loadDatas() {

        // Ten record numbers mean at most ten rows. They are set before loadDatasFromRcc because
        // sendData iterates this array.
        mStrOrders = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "0A"};

        loadDatasFromRcc();

        getRealName();
    }

    //获取姓名的网络请求
    private void getRealName() {
        String msgname = "core/queryAuthUserByIdcard";
        // The reply comes back through downSucc because this activity is passed as the listener.
        HttpUtil.downXml(XmlUtil.getRealName(msgname, mIdNum), this);
    }

    //pki连接车
    private void loadDatasFromRcc() {
        // Reading needs the applet selected and the PIN verified first. A non-zero code or any PIN
        // failure ends here with no message, leaving the list as it was (empty right after a
        // refresh).
        mIdCopyToRcc.chooseApplet(new OnChooseAppletCallback() {
            @Override
            public void onChooseAppletFinished(int code, String message) {
                if (code == 0) {
                    mIdCopyToRcc.verifyPin("000000", new OnVerifyPinCallback() {
                        @Override
                        public void onVerifyFailed(int code, String message) {
                        }

                        @Override
                        public void onVerifySuccess() {

                            sendData();

                        }

                        @Override
                        public void onPinStrUnpair(int remainTimes) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one read command per entry of mStrOrders, for example "01" becomes "00B2015400", and
     * turns each reply into a row. The loop stops at the first reply that is null or does not end
     * in "9000", so no records after that gap are read.
     */
    private void sendData() {
        for (int i = 0; i < mStrOrders.length; i++) {
            String order = "00B2" + mStrOrders[i] + "5400";
            byte[] result = mSender.sendData(StringUtil.hex2byte(order));
            String stringHex = StringUtil.ByteHexToStringHex(result);
            CertificationRecordBean recordBean = new CertificationRecordBean();

            Log.e("string", "stringHex=" + stringHex);
            // A matching reply is cut at fixed offsets: bytes 8 to 14 hold the time, byte 15 the
            // result, and bytes 16 and 17 the organization code.
            if (stringHex != null && stringHex.endsWith("9000")) {
                //获取认证时间
                byte[] time = new byte[7];
                System.arraycopy(result, 8, time, 0, 7);
                String certificationTime = StringUtil.ByteHexToStringHex(time);
                Log.e("string", "certificationTime=" + certificationTime);
                // Seven bytes give 14 hex digits. Any other length leaves the time unset and skips
                // formattingTime, which needs exactly 14 characters.
                if (certificationTime != null && certificationTime.length() == 14) {
                    String strTime = formattingTime(certificationTime);
                    recordBean.setTime(strTime);
                }
                //获取认证结果
                byte[] cResult = new byte[1];
                System.arraycopy(result, 15, cResult, 0, 1);
                String certificationResult = StringUtil.ByteHexToStringHex(cResult);
                Log.e("string", "certificationResult=" + certificationResult);
                // Only "01" counts as success; every other byte value is shown as failure.
                if (certificationResult.equals("01")) {
                    recordBean.setReuslt("成功");
                } else {
                    recordBean.setReuslt("失败");
                }
                //获取认证机构
                byte[] organization = new byte[2];
                System.arraycopy(result, 16, organization, 0, 2);
                String certificationOrg = StringUtil.ByteHexToStringHex(organization);
                Log.e("string", "certificationOrg=" + certificationOrg);
                // ByteHexToStringHex gives lower-case hex ("000a"). Codes not listed here leave the
                // organization unset, so that row shows no organization.
                if (certificationOrg.equals("0001")) {
                    recordBean.setOrganization("酒店");
                } else if (certificationOrg.equals("0002")) {
                    recordBean.setOrganization("机场");
                } else if (certificationOrg.equals("0003")) {
                    recordBean.setOrganization("高铁站");
                } else if (certificationOrg.equals("0004")) {
                    recordBean.setOrganization("深圳星河丽思卡尔顿酒店");
                } else if (certificationOrg.equals("0005")) {
                    recordBean.setOrganization("深圳福田香格里拉大酒店");
                } else if (certificationOrg.equals("0006")) {
                    recordBean.setOrganization("深圳四季酒店");
                } else if (certificationOrg.equals("0007")) {
                    recordBean.setOrganization("深圳五洲宾馆");
                } else if (certificationOrg.equals("0008")) {
                    recordBean.setOrganization("广深铁旅布吉售票处");
                } else if (certificationOrg.equals("0009")) {
                    recordBean.setOrganization("深圳欢乐谷售票处");
                } else if (certificationOrg.equals("000a")) {
                    recordBean.setOrganization("中国银行（深圳科苑网点）");
                } else if (certificationOrg.equals("000b")) {
                    recordBean.setOrganization("深圳宝安国际机场");
                }
                // Each accepted reply adds a row even when its time or organization could not be
                // decoded.
                mRecordBeens.add(recordBean);
                // The adapter is notified after every added row, so rows appear one at a time.
                mCertificateAdapter.notifyDataSetChanged();
            } else {
                break;
            }
        }
    }

    private void writeData() {
        mIdCopyToRcc.chooseApplet(new OnChooseAppletCallback() {
            @Override
            public void onChooseAppletFinished(int code, String message) {
                if (code == 0) {
                    byte[] result = mSender.sendData(StringUtil.hex2byte("00B4005412112233445566778820171012161352010001"));
                    String str = StringUtil.ByteHexToStringHex(result);
                    if (str.endsWith("9000")) {
                        Toast.makeText(IdCardCertificateExistActivity.this, "写入成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void deleteCertificate() {
        mIdCopyToRcc.chooseApplet(new OnChooseAppletCallback() {
            @Override
            public void onChooseAppletFinished(int code, String message) {
                if (code == 0) {
                    mIdCopyToRcc.verifyPin("000000", new OnVerifyPinCallback() {
                        @Override
                        public void onVerifySuccess() {
                            // The second command is sent only when the first reply ends in "9000".
                            // The screen is left only when both replies do; otherwise the
                            // failure is shown.
                            final byte[] result = mSender.sendData(StringUtil.hex2byte("80DA00000400B40118"));
                            String str = StringUtil.ByteHexToStringHex(result);

                            if (str != null && str.endsWith("9000")) {
                                byte[] result2 = mSender.sendData(StringUtil.hex2byte("80E400000118"));
                                String str2 = StringUtil.ByteHexToStringHex(result2);

                                if (str2 != null && str2.endsWith("9000")) {
                                    dismissLoadingDialog();
                                    Toast.makeText(IdCardCertificateExistActivity.this, "删除副本成功", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(IdCardCertificateExistActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    onDeleteFailed();
                                }
                            } else {
                                onDeleteFailed();
                            }
                        }

                        @Override
                        public void onVerifyFailed(int code, String message) {
                            onDeleteFailed();
                        }

                        @Override
                        public void onPinStrUnpair(int remainTimes) {
                            onDeleteFailed();
                        }
                    });
                } else {
                    onDeleteFailed();
                }
            }
        });
    }

    /**
     * Common end of every failed delete path: it closes the loading dialog opened by the confirm
     * button and shows a failure toast, while the list and the screen stay as they are.
     */
    private void onDeleteFailed() {
        dismissLoadingDialog();
        Toast.makeText(IdCardCertificateExistActivity.this, "删除副本失败", Toast.LENGTH_SHORT).show();
    }

    //格式化时间
    private String formattingTime(String certificationTime) {
        // Splits a 14-digit string at fixed positions, for example "12345678901234" becomes
        // "1234-56-78  90:12:34", with two spaces between the date and time parts. A shorter
        // string would throw, which the length check in sendData prevents.
        return certificationTime.substring(0, 4) + "-" + certificationTime.substring(4, 6) + "-" + certificationTime.substring(6, 8) + "  " + certificationTime.substring(8, 10) + ":" + certificationTime.substring(10, 12) + ":" + certificationTime.substring(12, 14);
    }

    //证书列表适配器
    private class CertificateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts records only; the header added in init is kept by the ListView outside this
            // adapter.
            return mRecordBeens.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordBeens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given and stores its text views in a
            // tag-held ViewHolder, so recycled rows skip the lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(IdCardCertificateExistActivity.this).inflate(R.layout.item_certificate, null);
                holder = new ViewHolder();
                holder.tv_organization = convertView.findViewById(R.id.tv_organization);
                holder.tv_result = convertView.findViewById(R.id.tv_result);
                holder.tv_time = convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CertificationRecordBean recordBean = mRecordBeens.get(position);
            // Organization is null for codes not mapped in sendData, and time is null for a bad
            // length. TextView shows null as empty text.
            holder.tv_organization.setText(recordBean.getOrganization());
            holder.tv_result.setText(recordBean.getReuslt());
            holder.tv_time.setText(recordBean.getTime());

            return convertView;
        }

        class ViewHolder {
            TextView tv_organization;//机构
            TextView tv_result;//结果
            TextView tv_time;//时间
        }

    }

    //统计ListView滚动条距离顶部的高度的代码
    private void initListViewScrollListener() {
        mCertificateListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Maps a list position to the last height and top seen while that position was the
            // first visible child.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Only the first visible child is measured on each event, and its record is reused
                // and overwritten when the position is seen again.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                }

                // 最小滚动值112,最大滚动值662
                mHeadView.setAlpha((getScrollY() - 112) / 550f);
            }

            class ItemRecod {
                int height = 0;
                int top = 0;
            }

            // Estimates the distance scrolled from the top. It adds the recorded heights of
            // positions above the first visible one, plus how far that position sits above the
            // list top. For example, heights 300 and 100 at positions 0 and 1 and a top of -20 at
            // position 2 give 420.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    // 快速滑动时可能跳过某些条目，未记录的条目不计入高度
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    // With no record yet for the current position, its top counts as 0.
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
        });
    }


    @Override
    public void downSucc(String xmlResult) {
        LogUtils.e("tag", "xmlResult received");
        // A null parse result leaves both header texts unchanged. The number shown comes from
        // mIdNum, not from the reply.
        RealNameResponse realNameResponse = XmlParseUtil.parseXml(xmlResult, RealNameResponse.class);
        if (realNameResponse != null) {
            mTvCardName.setText(realNameResponse.getName());
            mTvCardNo.setText(mIdNum);
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before finishing, so back leads there, the same as the back icon
        // wired in init.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        Log.e("tag","111");
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        mRecordBeens.clear();
        mCertificateAdapter.notifyDataSetChanged();

        loadDatasFromRcc();
    }

    /**
     * Empty marker posted through EventBus to make this screen clear and reread its records.
     */
    public static class MessageEvent {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events posted while the screen is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
