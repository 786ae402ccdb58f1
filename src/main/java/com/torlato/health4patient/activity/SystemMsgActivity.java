/*
 * Shows the signed-in user's system messages from the local database. The user can delete a
 * message or open one according to its type. GetMessageTask loads the rows off the UI thread, then
 * refills msgList in place; the adapter was built on that same list. Opening the screen resets the
 * stored unread count and broadcasts it. Tapping an item marks it read in both the database and
 * memory and sets hasRead. That flag makes the back key or back button broadcast a refresh
 * request.
 */
package com.torlato.health4patient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.SystemMsgAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.MessageBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.WebViewBeanAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends _BaseActivity implements SystemMsgAdapter.OnDelMessageListener,
        AdapterView.OnItemClickListener {

    private ListView lv_collection;
    private View tv_notic;
    private List<MessageBean> msgList;
    private SystemMsgAdapter adapter;
    private DatabaseMannger dbManager;
    private PullToRefreshListView prl;
    /**
     * Starts false and becomes true after the first tap on any item; only then does leaving the
     * screen broadcast a refresh.
     */
    private boolean hasRead;

    public SystemMsgActivity() {
        // This list is created once and shared with the adapter, so later loads must change its
        // contents rather than replace it.
        msgList = new ArrayList<MessageBean>();
        hasRead = false;
    }

    @Override
    protected void initView() {
        inflateLaout(R.layout.ac_system_msg);
        setTitleStr("系统消息");
        dbManager = new DatabaseMannger(mAppContext);// 数据库管理对象
        // Must run before the task starts, because onPostExecute uses adapter and lv_collection.
        findViews();
        new GetMessageTask().execute();
        // Runs on open without waiting for the load, so the count is zeroed even if the list turns
        // out empty.
        setUnread();
    }

    /**
     * 设置未读
     */
    private void setUnread() {
        // Stores 0 under "unread" and broadcasts the same value, so other screens can update their
        // badge.
        PreferencesUtils.putInt(SystemMsgActivity.this, "unread", 0);
        Intent intent = new Intent();
        intent.putExtra("unread", 0);
        intent.setAction("com.torlato.health4patient.unread");
        SystemMsgActivity.this.sendBroadcast(intent);
    }

    private void findViews() {
        prl = (PullToRefreshListView) findViewById(R.id.lv_collection);
        lv_collection = prl.getRefreshableView();
        tv_notic = findViewById(R.id.tv_notic);
        PullToRefreshViewUtils.setText(prl, SystemMsgActivity.this, PullToRefreshViewUtils.DISABLED);
        // The adapter keeps the msgList reference and uses this activity as its delete callback.
        adapter = new SystemMsgAdapter(mActivity, msgList, this);// 适配器构造
        lv_collection.setAdapter(adapter);// listview绑定适配器
        lv_collection.setOnItemClickListener(this);// listview设置监听
    }

    /**
     * 删除信息
     */
    @Override
    public void OnDelMessage(int position) {
        // The position is used on msgList with no offset, unlike onItemClick, which subtracts one
        // for the header.
        MessageBean messageBean = msgList.get(position);
        // The row is deleted by id before the in-memory item is removed and the list redrawn.
        dbManager.delectSystemMsg(messageBean.getId()); // 删除
        msgList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 通知刷新未读消息
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Still calls super afterwards, so the normal back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasRead) {
            sendBroadcast(new Intent("com.torlato.health4Patient.UnReadMsgRefreshReceiver"));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 通知刷新未读消息
     */
    @Override
    public void back(View view) {
        // Same rule as onKeyDown, for the title bar's back button.
        if (hasRead) {
            sendBroadcast(new Intent("com.torlato.health4Patient.UnReadMsgRefreshReceiver"));
        }
        super.back(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带下拉刷新头部，位置需减一
        MessageBean messageBean = msgList.get(position - 1);
        int type = messageBean.getType();
        // Example: tapping the first message gives position 1, which is index 0 above, and its
        // type picks the screen to open.
        switch (type) {
            case 0:
            case 4:
                String content = messageBean.getContent();
                MessageDetailActivity.startMessageDetailActivity(mContext, content);
                break;
            case 1:
            case 3:
                String title = messageBean.getTitle();
                String httpUrl = messageBean.getUrl();
                if (!httpUrl.contains("http://")) {
                    httpUrl = UrlsBase.server("http://admin.example") + httpUrl;
                }
                messageBean.setUrl(httpUrl);
                WebViewBeanAdapter adapterBean = WebViewBeanAdapter.getInstance(
                        messageBean, WebActivity.EXTRA_TYPE_URL,
                        0);
                WebActivity.startWebActivity(mActivity, adapterBean);
                break;
            case 2:
                String orderId = messageBean.getOrderId();
                HealthConsultationActivity.startHealthConsultationActivity(mContext, orderId);
                break;
            case 5:
                VideoConferenceActivity.startVideoConferenceActivity(mContext, messageBean.getUrl(), messageBean.getValidateCode());
                break;
            case 6:
                String agreeType = messageBean.getAgreeType();
                // Only the exact value "0" shows plain text; any other value, null included, opens
                // SysMsgAddFinishActivity with the content.
                if ("0".equals(agreeType)) {
                    String systemMsgContent = messageBean.getContent();
                    MessageDetailActivity.startMessageDetailActivity(mContext, systemMsgContent);
                } else {
                    Intent intent = new Intent(mContext, SysMsgAddFinishActivity.class);
                    intent.putExtra("message", messageBean.getContent());
                    startActivity(intent);
                }
                break;
            case 10: // 加载网页显示详情
                Intent detailIntent = new Intent(mContext, WebActivity.class);
                WebViewBeanAdapter bean = new WebViewBeanAdapter();
                bean.setId("");
                bean.setUrl(messageBean.getUrl());
                bean.setId(messageBean.getOrderId());
                bean.setLocalData(true);
                // The URL and orderId are passed in a fresh bean under the "healthNewBean" extra.
                detailIntent.putExtra("healthNewBean", bean);
                startActivity(detailIntent);

                break;
            // Unknown types open nothing but are still marked read below.
            default:
                break;
        }
        // Runs after every branch, so any tapped message becomes read in the database and in
        // memory, and hasRead turns on.
        dbManager.updateSystemMsgReaded(messageBean.getId(), true);
        messageBean.setRead(true);
        adapter.notifyDataSetChanged();
        hasRead = true;
    }

    /**
     * 异步任务，加载消息列表
     */
    private class GetMessageTask extends AsyncTask<Void, Void, List<MessageBean>> {

        @Override
        protected List<MessageBean> doInBackground(Void... params) {
            UserBean userBean = mApp.getUserBean();
            // Builds a separate list in the background. The shared field is only changed on the UI
            // thread, in onPostExecute.
            List<MessageBean> msgList = new ArrayList<MessageBean>();
            // With no user the result is empty, which leads to the empty view.
            if (userBean != null) {
                String userId = userBean.getId();
                msgList.addAll(dbManager.selectSystemMessage(userId));
            }
            return msgList;
        }

        @Override
        protected void onPreExecute() {
            // Paired with stopLoading at the end of onPostExecute.
            startLoading("");
        }

        @Override
        protected void onPostExecute(List<MessageBean> result) {
            log.info(result.toString());
            msgList.clear();
            msgList.addAll(result);
            // The empty view is attached only when the loaded result is empty.
            if (msgList.isEmpty()) {
                lv_collection.setEmptyView(tv_notic);
            }
            adapter.notifyDataSetChanged();
            stopLoading();
        }
    }
}
