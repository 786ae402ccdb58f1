/*
 * Shows a recommended article whose URL, title and optional id arrive as intent extras set by
 * startRecommendDetilActivity; the page is loaded into a WebView, and a list with an inflated
 * header sits alongside it. The title bar gets a share button and, only when an id is present, a
 * collect toggle. Sharing hands a bitmap copy of the launcher icon to ShareTools, and the share
 * platform's result callbacks are posted through a main-thread Handler before any toast. Report
 * and comment popups are opened through myClick or the content row, and their confirm, top and
 * bottom controls are routed back into onClick, where poptype picks the message.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.ScreenUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.RecommendDetilAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.ShareBean;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.ShareTools;
import com.torlato.health4patient.utils.WebUtil;

import java.util.HashMap;

public class RecommendDetilActivity extends _BaseActivity implements PlatformActionListener, MyClicker {

    /**
     * Extra keys written by the static starter and read in findViews and setTitleRight.
     */
    private static final String EXTRA_Id = "Id";
    private static final String EXTRA_TITLE = "Title";
    private static final String EXTRA_URL = "Url";
    private RecommendDetilAdapter adapter;
    private WebView webView;
    private View view;
    private ShareTools shareTools;
    private String url;
    private PopupWindow reportPopup;
    /**
     * 1 means the open popup is a report, and any other value means a comment; it is set only in
     * myClick.
     */
    private int poptype;
    private String articleId = "";
    private String title = "";
    /**
     * Copy made when share is tapped; recycled in onDestroy and still null if share was never
     * tapped.
     */
    private Bitmap shareicon = null;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread
     * whatever thread a share callback arrives on.
     */
    private Handler handler = new Handler();

    @Override
    protected void initView() {
        inflateLaout(R.layout.ac_recommend_detil);
        setTitleStr("");
        setTitleRight();
        shareTools = new ShareTools(mAppContext);
        findViews();
    }

    private void findViews() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_recommend_detil, null);
        ListView listview = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter, the order older ListView versions require.
        listview.addHeaderView(view);
        adapter = new RecommendDetilAdapter(mContext, this);
        listview.setAdapter(adapter);
        webView = (WebView) findViewById(R.id.wv_register_agreement);
        findViewById(R.id.tv_content).setOnClickListener(this);

        // Missing extras leave url and title null.
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        WebUtil.LoadWebView(webView, mContext, url);
    }

    public static void startRecommendDetilActivity(Context packageContext, String id, String title, String url) {
        Intent intent = new Intent(packageContext, RecommendDetilActivity.class);
        intent.putExtra(EXTRA_Id, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        packageContext.startActivity(intent);
    }

    private void setTitleRight() {
        int margin_title_hor = getResources().getDimensionPixelOffset(R.dimen.margin_title_hor);

        LinearLayout titleRight = getTitleRight();
        // Cleared first so the title bar holds only the icons added here.
        titleRight.removeAllViews();

        articleId = getIntent().getStringExtra(EXTRA_Id);
        // Without an id there is no collect icon; the share icon is added in either case.
        if (!TextUtils.isEmpty(articleId)) {
            collectionImageView = new ImageView(mAppContext);
            collectionImageView.setBackgroundResource(R.drawable.collection);
            collectionImageView.setId(R.id.collection);
            LinearLayout.LayoutParams collectionParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            collectionParams.rightMargin = margin_title_hor;
            collectionImageView.setOnClickListener(this);
            titleRight.addView(collectionImageView, collectionParams);
        }

        ImageView shareImageView = new ImageView(mAppContext);
        titleRight.setGravity(Gravity.RIGHT);
        // The padding values are in pixels.
        titleRight.setPadding(0, 0, 10, 0);
        shareImageView.setBackgroundResource(R.drawable.share_web);
        shareImageView.setId(R.id.share);
        shareImageView.setOnClickListener(this);
        titleRight.addView(shareImageView);

        titleRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                showToast("取消分享");
            }

        });
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                showToast("分享成功");
            }

        });
    }

    @Override
    public void onError(Platform platform, int action, final Throwable t) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                String name = t.getClass().getSimpleName();
                // Matching by simple class name recognizes the two WeChat client exceptions
                // without referencing their classes; any other error gets the generic failure
                // toast.
                if ("WechatClientNotExistException".equals(name) || "WechatTimelineNotSupportedException".equals(name)) {
                    showToast(R.string.wechat_client_inavailable);
                } else {
                    showToast(R.string.share_failed);
                }

            }

        });
    }

    @Override
    public void myClick(View view, int postion) {
        // Stored even for values other than 1 and 2, which open no popup.
        poptype = postion;
        switch (postion) {
        case 1:
            initReportPop("举报内容");
            break;
        case 2:
            initReportPop("写评论");
            break;
        }

    }

    private void initReportPop(String title) {
        reportPopup = PopUtils.showReportPopup(mActivity, getBodyView());
        // The negative y offset, 234dp converted to pixels, draws the popup that far above the
        // position a plain drop-down would take.
        reportPopup.showAsDropDown(getBodyView(), 0, -ScreenUtils.dip2px(mContext, 234));
        View contentview = reportPopup.getContentView();
        TextView tv_titile = (TextView) contentview.findViewById(R.id.tv_titile);
        tv_titile.setText(title);
        // These ids are handled in onClick, which reads them from whichever popup reportPopup last
        // held.
        contentview.findViewById(R.id.rl_confirm).setOnClickListener(this);
        contentview.findViewById(R.id.v_top).setOnClickListener(this);
        contentview.findViewById(R.id.v_bottom).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareicon != null) {
            shareicon.recycle();
        }
    }

    private boolean isCollected;

    private ImageView collectionImageView;

    @Override
    public void onClick(View v) {
        // The base class sees each click before the ids below are handled.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.collection:
            // Only the icon and the flag change; nothing is sent or stored.
            if (isCollected) {
                isCollected = false;
                collectionImageView.setBackgroundResource(R.drawable.collection);
            } else {
                isCollected = true;
                collectionImageView.setBackgroundResource(R.drawable.collectioned);
            }
            break;
        case R.id.share:
            Drawable drawable=getResources().getDrawable(R.drawable.ic_launcher);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // a copy: the launcher icon's own bitmap is shared by the screens that show it, and this one is recycled
            shareicon=bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            shareTools.initSharePopup(new ShareBean(url, shareicon, title, title, "http://pp.myapp.com/ma_icon/0/icon_12177867_1462272925/96", getBodyView(),
                    mActivity,this));
            break;
        case R.id.tv_content:
            // Opening this way leaves poptype as it was, so confirm reports a successful comment
            // unless the last myClick set 1.
            initReportPop("写评论");
            break;
        case R.id.rl_confirm:
            EditText et_content = (EditText) reportPopup.getContentView().findViewById(R.id.et_content);
            FilterExpressionWatcher filter = new FilterExpressionWatcher(et_content);
            et_content.addTextChangedListener(filter);
            // Text that is empty after trimming, such as only spaces, keeps the popup open and
            // shows a toast.
            if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                showToast("内容不能为空");
                break;
            }
            if (poptype == 1) {
                showToast("举报成功");
            } else {
                showToast("评论成功");
            }
            reportPopup.dismiss();
            break;
        case R.id.v_top:

            final ScrollView scollView = (ScrollView) reportPopup.getContentView().findViewById(R.id.scrollview);
            // The scroll is posted rather than done inline, so it runs after the current click has
            // been processed.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    scollView.fullScroll(ScrollView.FOCUS_UP);

                }
            });

            break;
        case R.id.v_bottom:
            final ScrollView scollView1 = (ScrollView) reportPopup.getContentView().findViewById(R.id.scrollview);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    scollView1.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            break;
        }
    }

}
