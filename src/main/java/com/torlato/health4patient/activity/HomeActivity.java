/*
 * Hosts the patient app's main screen, where a bottom radio group swaps one of four fragments into
 * the body and a title-bar button acts on whichever tab is current. initView opens the guide
 * screen on a first run, and homeInit then may start an update check, starts or stops push work,
 * redirects to profile completion and wires the views. findViews must run before checkRadio, which
 * goes through the static group. When push is on, a bind broadcast triggers a POST of the stored
 * channel ID, answered in dispatcherResponse under key 65, and back is intercepted so two presses
 * within two seconds exit the app.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.base.BaseFragment;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.AppManager;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.PushUtils;
import com.torlato.HealthBase.utils.UtilityBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.fragment.HealthFragment;
import com.torlato.health4patient.fragment.MineDoctorFragment;
import com.torlato.health4patient.fragment.MineReservationFragment;
import com.torlato.health4patient.fragment.UserCenterFragment;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.receiver.UnreadReceiver;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.SharePrefenceUtil;
import com.torlato.health4patient.utils.UpdateManager;
import com.torlato.health4patient.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页
 *
 */
public class HomeActivity extends _BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none is
     * pending, so a first press only warns because its gap from 0 exceeds 2000.
     */
    private long exitTime = 0;

    /**
     * Tab codes stored in currentType; onClick reads them to decide what the title-right button
     * does, and TYPE_ORDER has no title action there.
     */
    private static final int TYPE_HEALTH = 0x101;
    public static final int TYPE_DOCTOR = 0x202;
    private static final int TYPE_ORDER = 0x303;
    private static final int TYPE_MINE = 0x404;
    /**
     * Static so checkRadio can switch tabs from other classes. It holds the group of the last
     * HomeActivity that ran findViews, and is null before that and after that activity is destroyed.
     */
    public static RadioGroup rg_home_bottom;
    /**
     * Starts at TYPE_HEALTH to match findViews checking the health tab; changeBody updates it on
     * each tab switch.
     */
    private int currentType = TYPE_HEALTH;

    /**
     * 图片缓存技术的核心类，用于加载图片
     */
    ImageLoader imageloder;
    Bitmap guidebitmap;
    private TextView tv_unread;
    /**
     * Number dialed by the customer-service popup's call button in onClick.
     */
    private final String customphone = "4001234567";
    private Boolean mindDoctorShowBtnFlag = false;

    public Boolean getMindDoctorShowBtnFlag() {
        return mindDoctorShowBtnFlag;
    }

    public void setMindDoctorShowBtnFlag(Boolean mindDoctorShowBtnFlag) {
        this.mindDoctorShowBtnFlag = mindDoctorShowBtnFlag;
    }


    /**
     * A false or absent "isAdfirst" preference launches the guide activity on top, while the home
     * screen is still built underneath in the same call. getSharedFile runs last, after homeInit.
     */
    @Override
    protected void initView() {
        //判断引导页是否已经加载
        boolean isFrist = PreferencesUtils.getBoolean(mContext, "isAdfirst");
        if (!isFrist) {
            startActivity(new Intent(mContext, GuideFunctionActivity.class));
        }
        imageloder = ImageLoader.getInstance();
        homeInit();
        getSharedFile();
    }

    /**
     * Builds the home screen in a fixed order: update check, layout inflation, push setup, profile
     * check, view wiring, then an optional jump to the reservation tab. The update check is
     * skipped when the caller set "frompaymentactivity" to true.
     */
    public void homeInit() {
        //缴费后支付跳转过来的
        boolean from = getIntent().getBooleanExtra("frompaymentactivity", false);
        if(!from) {
            // 检查更新
            ConfigBean bean = mApp.getConfigbean();
            if (bean != null) {
                setUpdateConfig(bean);
            }
        }

        // Inflation must come before findViews, whose lookups read this layout.
        inflateLaout(R.layout.ac_home);

        // Push counts as on when "IsPush" was never stored. Only then is the bind receiver created
        // and registered, which is why onDestroy checks it for null before unregistering.
        boolean isPush = PreferencesUtils.getBoolean(mAppContext, "IsPush", true);
        if (isPush) {
            PushUtils.startPushWork(mAppContext);
            baiduPushBindReceiver = new OnBaiduPushBindReceiver();
            IntentFilter filter = new IntentFilter("com.torlato.health4patient.OnBaiduPushBind");
            registerReceiver(baiduPushBindReceiver, filter);
        } else {
            PushUtils.stopPushWork(mAppContext);
        }


        UserBean userBean = mApp.getUserBean();
        boolean iscom = false;
        // Any exception from the completeness check leaves iscom false, so when a bean is present
        // a profile that can't be checked is treated as incomplete.
        try {
            iscom = userBean.isUserIfnfoCompletely();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An incomplete profile shows a toast and opens the user-info screen in mode 2 with the
        // stored password, while this screen keeps loading beneath it.
        if (userBean != null && !iscom) {
            showToast("个人信息未完善，请先完善个人信息");
            UserInfoActivity.startUserInfoActivity(mContext, userBean.getId(), 2, userBean.getMobile(), PreferencesUtils.getString(mAppContext, "Password"));
        }
        findViews();
        // 缴费后跳转过来的进入预约页签（要在 findViews 选中健康页签之后）
        if (from) {
            checkRadio(R.id.rb_home_patient);
        }
    }

    private OnBaiduPushBindReceiver baiduPushBindReceiver;

    /**
     * Stores the radio group in the static field before setting the listener, so checkRadio works
     * from here on. Checking the health button after the listener is set fires onCheckedChanged,
     * which loads HealthFragment. The unread badge starts from the "unread" preference and is
     * shown only for counts above zero, and the receiver updates it later.
     */
    private void findViews() {
        rg_home_bottom = (RadioGroup) findViewById(R.id.rg_home_bottom);
        RadioButton rb_home_health = (RadioButton) findViewById(R.id.rb_home_health);
        rg_home_bottom.setOnCheckedChangeListener(this);

        rb_home_health.setChecked(true);
        findViewById(R.id.ll_title_right).setOnClickListener(this);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        registerUnreadBroadcastReceiver(tv_unread);
        int unreadnum = PreferencesUtils.getInt(this, "unread", 0);
        if (unreadnum > 0) {
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText(unreadnum + "");
        }

    }

    /**
     * Null extras are allowed and add nothing. A caller can pass "frompaymentactivity" as true
     * here to land on the reservation tab and skip the update check.
     */
    public static void startHomeActivity(Context mContext, Bundle extras) {
        Intent intent = new Intent(mContext, HomeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // 清除任务栈中位于该Activity之上的所有Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }


    /**
     * 上传推送渠道ID
     */
    private void updateChannleId() {
        // The channel ID defaults to empty when none has been stored. The request goes out under
        // key 65, so its reply arrives in case 65 of dispatcherResponse; deviceType and Type are
        // fixed strings.
        String channleId = PreferencesUtils.getString(mAppContext, "ChannelId", "");
        UserBean userBean = mApp.getUserBean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", userBean.getId());
        params.put("channleID", channleId);
        params.put("deviceType", "2");
        params.put("Type", "1");
        requestPost(65, "/doc/updateChannleID", params, null, false);
    }

    /**
     * Routes replies by request key; only key 65, the channel-ID upload, is handled, and other
     * keys are ignored. A null or empty parsed list shows the generic request-error toast.
     */
    @Override
    protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
        switch (key) {
            case 65:
                Log.e("ht", "百度推送：" + response.toString());
                List<TypeMap<String, Object>> list = JsonHandler.getJson_doc_updateChannleID(response);
                if (list != null && list.size() >= 1) {
                    log.info(list.toString());
                    String status = list.get(0).getString("status");
                    boolean isOk = "200".equals(status);
                } else {
                    showToast(R.string.request_error);
                }
                break;
        }
    }

    /**
     * Runs the update flow only when isUpdate is exactly "true" and isOpenUpdate is anything but
     * "0", and passes isOpenUpdate on to checkUpdateInfo. For example, "true" with "1" starts a
     * check, while isUpdate "false" or isOpenUpdate "0" skips it.
     */
    public void setUpdateConfig(ConfigBean bean) {
        String isopenupdate = bean.getIsOpenUpdate();
        String isupdate = bean.getIsUpdate();
        String url = bean.getUpdateUrl();
        String updatemessage = bean.getUpdateIntroduce();
        if (isupdate.equals("true")) {
            if (!(isopenupdate.equals("0"))) {
                UpdateManager mUpdateManager = new UpdateManager(HomeActivity.this, url, updatemessage);
                mUpdateManager.checkUpdateInfo(isopenupdate);
            }
        }
    }


    /**
     * Registered in homeInit for the push-bind action; each broadcast uploads the current channel
     * ID again.
     */
    private class OnBaiduPushBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateChannleId();
        }
    }

    /*
     * 加载引导页图片资源
     */
    class BiamapAsycTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Fetches the first URL with GET and a five-second read timeout and decodes the stream on
         * the background thread. Any failure is printed and yields null, which onPostExecute still
         * passes on.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(urls[0]);

                HttpURLConnection Conn = (HttpURLConnection) url.openConnection();
                Conn.setReadTimeout(5 * 1000);
                Conn.setRequestMethod("GET");
                InputStream is = Conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread and hands the bitmap, which may be null, to setGuideBitmap.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            setGuideBitmap(result);
        }
    }

    /**
     * Each receiver is unregistered only if it was created, and the push receiver exists only when
     * push was on in homeInit. The static group is compared with this activity's own view before
     * it is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baiduPushBindReceiver != null)
            unregisterReceiver(baiduPushBindReceiver);
        if (unreadreceiver != null)
            unregisterReceiver(unreadreceiver);
        // A newer HomeActivity may already hold the static group; only this one's is let go.
        if (rg_home_bottom == findViewById(R.id.rg_home_bottom))
            rg_home_bottom = null;
    }

    /**
     * Back is consumed here and routed to exit(), so a single press never finishes the activity;
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A press more than 2000 ms after the recorded one shows the hint and records its time, while
     * a press within that window clears the timestamp and calls AppExit. For example, presses at
     * 10000 and 11500 exit, but presses at 10000 and 12500 show the hint twice.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showToast("再按一次退出应用");
            exitTime = System.currentTimeMillis();
        } else {
            exitTime = 0;
            AppManager.getAppManager().AppExit(mAppContext);
        }
    }

    /**
     * Replaces the fragment in the body container and records the tab, so the title button acts
     * for the tab on screen.
     */
    private void changeBody(BaseFragment fragment, int type) {
        changeFragment(R.id.ll_home_body, fragment);
        currentType = type;
    }

    /**
     * Checking a new id fires onCheckedChanged, which swaps the fragment. It needs a HomeActivity
     * that has run findViews and is not yet destroyed, because the field is null otherwise.
     */
    public static void checkRadio(int id) {
        rg_home_bottom.check(id);
    }

    /**
     * Set when the customer-service popup opens on the mine tab; the dismiss and dial handlers
     * close it.
     */
    private PopupWindow popup;

    /**
     * Each selection builds a new fragment instance rather than reusing one, then logs an
     * analytics event for that tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_home_health:
                changeBody(new HealthFragment(), TYPE_HEALTH);
                MobclickAgent.onEvent(mContext, "tab_health");
                break;
            case R.id.rb_home_information:
                changeBody(new MineDoctorFragment(), TYPE_DOCTOR);
                MobclickAgent.onEvent(mContext, "tab_doctor");
                break;
            case R.id.rb_home_patient:
                changeBody(new MineReservationFragment(), TYPE_ORDER);
                MobclickAgent.onEvent(mContext, "tab_order");
                break;
            case R.id.rb_home_mine:
                changeBody(new UserCenterFragment(), TYPE_MINE);
                MobclickAgent.onEvent(mContext, "tab_mine");
                break;
        }

    }


    /**
     * Handles three click sources: the popup's confirm and dial buttons, and the title-right
     * button, whose action depends on currentType. The health and doctor tabs both open the QR
     * scanner, the mine tab opens the service-phone popup, and the order tab does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_alert_dismiss:// 弹窗确定
                popup.dismiss();
                break;
            case R.id.tv_alert_query: // 拨打电话
                popup.dismiss();
                UtilityBase.telPhone(mContext, customphone);
                MobclickAgent.onEvent(mContext, "tel");
                break;
            case R.id.ll_title_right:
                switch (currentType) {
                    case TYPE_HEALTH:
                        // 二维码扫描
                        startActivity(CaptureActivity.class);
                        MobclickAgent.onEvent(mContext, "home_scan");
                        break;
                    case TYPE_DOCTOR:
                        // 二维码扫描
                        startActivity(CaptureActivity.class);
                        MobclickAgent.onEvent(mContext, "home_scan");
                        break;
                    case TYPE_MINE:
                        // The popup is anchored to the body view. Its dial and confirm buttons
                        // both route back to this onClick, and the notice text is hidden.
                        popup = PopUtils.showPopup(mActivity, getBodyView(), R.layout.popup_alert);
                        View contentView = popup.getContentView();
                        TextView tv_pop_text = (TextView) contentView.findViewById(R.id.tv_pop_text);// 内容
                        TextView tv_alert_query = (TextView) contentView.findViewById(R.id.tv_alert_query);// 电话
                        tv_alert_query.setOnClickListener(HomeActivity.this);
                        tv_alert_query.setText("拨打电话");
                        tv_pop_text.setText("客服电话：4001234567");
                        contentView.findViewById(R.id.tv_notic).setVisibility(View.GONE);
                        // 确定
                        contentView.findViewById(R.id.tv_alert_dismiss).setOnClickListener(this);
                        MobclickAgent.onEvent(mContext, "home_tel");
                        break;
                }
                break;

        }
    }

    /**
     * Created in registerUnreadBroadcastReceiver, which findViews calls, and unregistered in
     * onDestroy.
     */
    private UnreadReceiver unreadreceiver;

    /**
     * 设置消息图标和数量，监听消息数的改变（在患者端）
     */
    public void registerUnreadBroadcastReceiver(TextView tvunread) {
        // The receiver updates the given badge on each "com.torlato.health4patient.unread"
        // broadcast. It is kept in a field so onDestroy can unregister it.
        unreadreceiver = new UnreadReceiver(tvunread);
        IntentFilter unreadfilter = new IntentFilter();
        unreadfilter.addAction("com.torlato.health4patient.unread");
        registerReceiver(unreadreceiver, unreadfilter);
    }

    /**
     * 清空保存的订单ID，并在未保存时记录当前用户ID
     */
    public void getSharedFile() {
        // Clears "orderId" on each home launch and writes the user's ID only when none is stored,
        // so an earlier stored ID is kept. Any exception, including one from a missing user bean,
        // is printed and ends the step.
        try {
            SharePrefenceUtil sp = new SharePrefenceUtil(HomeActivity.this, "orderId");
            sp.setString("orderId", "");
            SharePrefenceUtil usp = new SharePrefenceUtil(HomeActivity.this, "userid");
            String userid = usp.getString("userid");
            if (TextUtils.isEmpty(userid)) {
                usp.setString("userid", mApp.getUserBean().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
