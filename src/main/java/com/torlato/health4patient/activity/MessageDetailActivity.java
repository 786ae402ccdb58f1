/*
 * Displays the text of one message, passed in through an intent extra. Callers start it with
 * startMessageDetailActivity, which stores the text under EXTRA_MESSAGE_CONTENT, and findViews
 * reads that same key during initView and puts the text in the view.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.sqlite.DatabaseMannger;

/**
 * @desc:消息详情
 */
public class MessageDetailActivity extends _BaseActivity {
    private static final String EXTRA_MESSAGE_CONTENT = "MessageContent";//内容

    @Override
    protected void initView() {
        inflateLaout(R.layout.ac_message_detail);
        new DatabaseMannger(mAppContext);
        findViews();
    }

    private void findViews() {
        TextView tv_messageDetail_content = (TextView) findViewById(R.id.tv_messageDetail_content);
        // getStringExtra returns null when the activity was started without this extra.
        String content = getIntent().getStringExtra(EXTRA_MESSAGE_CONTENT);
        tv_messageDetail_content.setText(content);
    }

    public static void startMessageDetailActivity(
            Context packageContext, String msgContent) {
        Intent intent = new Intent(packageContext, MessageDetailActivity.class);
        intent.putExtra(EXTRA_MESSAGE_CONTENT, msgContent);
        packageContext.startActivity(intent);
    }

}
