/*
 * Runs a patient's consultation thread with one doctor, whose id arrives in the launching intent.
 * Start-up requests the doctor's profile (key 48). Only a successful reply fills the list header
 * and then requests the thread (key 49), whose rows replace msgList. A typed and entered message,
 * an uploaded picture or a press-and-hold voice clip goes through send(), which adds it to msgList
 * at once and posts it with key 50. The adapter renders msgList, and voice recording shares the
 * seconds field with the countdown callback while voiceMap holds the pending voice message until
 * its upload succeeds.
 */
package com.torlato.health4patient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.utils.CreateBmpFactory;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.PullToRefreshViewUtils;
import com.torlato.HealthBase.utils.StorageUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.MsgBoardAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.MsgBoardBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.PhotoUpload;
import com.torlato.health4patient.net.VoiceUpload;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.AudioTools;
import com.torlato.health4patient.utils.GsonUtil;
import com.torlato.health4patient.utils.MyClicker;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.VoidcePlayClickListener;
import com.torlato.health4patient.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgBoardActivity extends _BaseActivity implements  MyClicker,  
		View.OnClickListener, FileUpload.OnFileUploadSuccess,AudioTools.OnRecorderCountDownListener, PullToRefreshBase.OnRefreshListener2<ListView>, FileUpload.OnVoiceUploadSucess{

	private PullToRefreshListView ptr;
	private DatabaseMannger dbManager;
	private CreateBmpFactory bmpFactory;
	@Override
	protected void initView() {
		inflateLaout(R.layout.layout_msgboard);
		setTitleStr("图文咨询");
		dbManager=new DatabaseMannger(mAppContext);
		bmpFactory = new CreateBmpFactory(mActivity);
		findViews();
		listview=ptr.getRefreshableView();
		// The header holding the doctor's photo and details is added before setAdapter, because
		// older ListView versions reject header views added after an adapter is set.
		listview.addHeaderView(view);
		adapter=new MsgBoardAdapter(this, this,msgList);
		listview.setAdapter(adapter);
		PullToRefreshViewUtils.setText(ptr,this,PullToRefreshViewUtils.BOTH);//设置上拉下拉的文本值
		tv_press_voice.setOnTouchListener(new PressToSpeakListen());
		// A ReplyType of "0" fires a broadcast on the named action; any other value, or none,
		// skips it.
		String ReplyType = getIntent().getStringExtra("ReplyType");
		if("0".equals(ReplyType)){
			Intent intent=new Intent("com.torlato.health4patient.activity.UnreadConsulationReceiver");
			sendBroadcast(intent);
		}
		audioTools=new AudioTools(mAppContext);
		// Starts the load chain: the thread itself is fetched only after the doctor's details come
		// back with status 200.
		getDocDetil();
	}
	
	private ListView listview;
	private View view;
	private RoundImageView iv_doctorhead;
	private TextView tv_doctorname;
	private TextView tv_doctorjob;
	private TextView tv_doctorbranch;
	private ImageView iv_microphone;
	private ImageView iv_board;
	private TextView tv_doctorhospital;
	private MsgBoardAdapter adapter;
	private RelativeLayout rl_takevoice;
	private RelativeLayout rl_takepic;
	private EditText et_write;
	private View recordingContainer;
	private ImageView iv_voice_pic;
	private TextView tv_notic;
	private TextView tv_sencond;
	private void findViews()
	{
		ptr=(PullToRefreshListView)findViewById(R.id.listview);
		// Inflated without a parent, so it is attached only when initView adds it as the list
		// header; the doctor fields are looked up inside it, while the input bar fields come from
		// the activity layout.
		view=LayoutInflater.from(this).inflate(R.layout.head_msgboard, null);
		iv_doctorhead=(RoundImageView)view.findViewById(R.id.iv_doctorhead);
		tv_doctorname=(TextView)view.findViewById(R.id.tv_doctorname);
		tv_doctorjob=(TextView)view.findViewById(R.id.tv_doctorjob);
		tv_doctorbranch=(TextView)view.findViewById(R.id.tv_doctorbranch);
		iv_microphone=(ImageView)findViewById(R.id.iv_microphone);
		iv_board=(ImageView)findViewById(R.id.iv_board);
		tv_doctorhospital=(TextView)view.findViewById(R.id.tv_doctorhospital);
		rl_takevoice=(RelativeLayout)findViewById(R.id.rl_takevoice);
		rl_takepic=(RelativeLayout)findViewById(R.id.rl_takepic);
		et_write=(EditText)findViewById(R.id.et_write);
		recordingContainer =findViewById(R.id.recordingContainer);
		tv_sencond=(TextView)findViewById(R.id.tv_sencond);
		iv_voice_pic=(ImageView)findViewById(R.id.iv_voice_pic);
		tv_notic=(TextView)findViewById(R.id.tv_notic);
		tv_press_voice=(TextView)findViewById(R.id.tv_press_voice);
		FilterExpressionWatcher filter=new FilterExpressionWatcher(et_write);
		et_write.addTextChangedListener(filter);
		
		rl_takevoice.setOnClickListener(this);
		rl_takepic.setOnClickListener(this);
		et_write.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 监听软键盘上的enter键事件
	            if (KeyEvent.KEYCODE_ENTER == keyCode) {
	                String content = et_write.getText().toString().trim();
	                if(!content.equals("")){
	                	// A text message is type "0", and its text is both the shown content and
	                	// the consultContent sent to the server.
	                	Map<String,Object> map=new HashMap<String,Object>();
	                	map.put("content",content);
	                	map.put("type","0");
	                	map.put("voice","");
	                	map.put("images","");
	                	map.put("seconds","");
	                	send(map, content);
	                	et_write.setText("");
	                }
	            }
	            return false;
			}
		});
	}

	@Override
	public void myClick(View view, int type) {
		switch (type) {
		
		}
		
	}
	
	@Override
	public void fileUploadSuccess(String imgPath, String imgUrl)
	{
		// The local file is decoded only to confirm the picture is usable; the thread shows the
		// local path while the server receives the uploaded URL.
		Bitmap bitmap = bmpFactory.getBitmapByOpt(imgPath);
		if(bitmap!=null&&!TextUtils.isEmpty(imgUrl)){
			Map<String,Object> map=new HashMap<String,Object>();
        	map.put("content","");
        	map.put("type","2");
        	map.put("voice","");
        	map.put("images",imgPath);
        	map.put("seconds","");
        	send(map, imgUrl);
		}else{
			showToast("图片加载失败，请重新选择");
		}
	}
	@Override
	public void fileUploadFail(String imgPath)
	{
		showToast("图片上传失败，请重试");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String filePath=null;
		// Requests 1 and 2 are only handed to bmpFactory, request 1 just when the result is OK,
		// and their return value is dropped. Request 3 yields a file path, which is uploaded and
		// reported back through fileUploadSuccess or fileUploadFail.
		if(requestCode == 2)
		{
			bmpFactory.getBitmapFilePath(requestCode, resultCode, data,true);
		}else if(requestCode == 1)
		{
			if(Activity.RESULT_OK == resultCode)
			{
				bmpFactory.getBitmapFilePath(requestCode, resultCode, data,true);
			}
		}else if(requestCode == 3){
			 filePath = bmpFactory.getBitmapFilePath(requestCode, resultCode, data);
			 if(!TextUtils.isEmpty(filePath))
		     {
				PhotoUpload fileUpload=new PhotoUpload(mContext, filePath);
				fileUpload.setOnFileUploadSuccess(this);
				fileUpload.execute();
		     }
		     else
		     {
		    	 showToast("图片获取失败，请重新选择");
		     }
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	private AudioTools audioTools;
	private String mFileName = null;
	private MediaRecorder mRecorder = null;
	int seconds = 0;
	private TextView tv_press_voice;
	@Override
	protected void onPause() {
		super.onPause();
		// Playback state is static on VoidcePlayClickListener, so a clip started from any row is
		// stopped when the screen pauses.
		if (VoidcePlayClickListener.isPlaying && VoidcePlayClickListener.currentPlayListener != null) 
		{
			VoidcePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}
	
	
	/**
	 * Handles press-and-hold recording on the talk button. A press starts AudioTools, and sliding
	 * more than 100 pixels above the button's top marks the clip for cancel. A release stops the
	 * recorder and either discards or uploads the clip.
	 */
	public class PressToSpeakListen implements View.OnTouchListener {
		private final float distaceDiffer=-100;
		private boolean ifup=false;
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordingContainer.setVisibility(View.VISIBLE);
				tv_press_voice.setText("松开  结束");
				// ifup is reset on release after a cancel, so a new press normally takes the else
				// branch and shows the slide-up hint.
				if(ifup){
					iv_voice_pic.setImageResource(R.drawable.icon_revoke); 
					tv_notic.setText("松开手指，取消发送");
					tv_notic.setBackgroundResource(R.drawable.msgboard_voice_red_bg);
				}
				else{
					tv_notic.setText("向上滑动，取消发送");
					iv_voice_pic.setImageResource(R.drawable.icon_speak_voice); 
					tv_notic.setBackgroundResource(R.color.transparent);
				}
				// Returning false on the press tells the view this gesture isn't handled, so its
				// move and release events don't come back to this listener.
				if (!StorageUtils.isExitsSdcard()) {
					showToast("sd卡不存在");
					return false;
				}

				try {
					// seconds is reset here and then overwritten by countDownTick as the recorder
					// counts down.
					seconds=0;
					v.setPressed(true);
					tv_press_voice.setBackgroundResource(R.drawable.msgboard_bottom_voice_press);
					audioTools.startRecorder(MsgBoardActivity.this);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					recordingContainer.setVisibility(View.INVISIBLE);
					showToast("发送语音失败");
					audioTools.stopRecorder();
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// getY is relative to the button, so a negative value is above its top edge; e.g.
				// y = -120 passes the -100 threshold. Once set, ifup stays true for the gesture
				// even if the finger moves back down.
				if(event.getY()<distaceDiffer){
					iv_voice_pic.setImageResource(R.drawable.icon_revoke); 
					tv_notic.setText("松开手指，取消发送");
					tv_notic.setBackgroundResource(R.drawable.msgboard_voice_red_bg);
					ifup=true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				tv_press_voice.setBackgroundResource(R.drawable.msgboard_bottom_voice);
				recordingContainer.setVisibility(View.INVISIBLE);
				// The recorder is stopped on every release, cancelled or not, and returns the path
				// of the recorded file.
				String voicePath = audioTools.stopRecorder();
				if(ifup){
					showToast("取消发送");
					ifup=false;
		        }else{
				try {
					// seconds holds the countdown's remaining value, so 60 - seconds is the
					// elapsed time; e.g. remaining 45 gives 15, sent as "15". Only 2 or more is
					// sent. After the countdown finishes, seconds is 0, so the full 60 is sent.
					if (60 - seconds > 1) {//时间太短不予发送
						Map<String,Object> map=new HashMap<String,Object>();
			        	map.put("content","");
			        	map.put("type","1");
			        	map.put("voice",voicePath);
			        	map.put("images","");
			        	map.put("seconds",(60 - seconds)+"");
			        	// Kept in voiceMap because the upload reports back asynchronously;
			        	// voiceUploadSuccess sends this map with the server URL. A second release
			        	// before that callback replaces it.
			        	voiceMap = map;
			        	VoiceUpload fileUpload=new VoiceUpload(mContext, voicePath);
					    fileUpload.setOnVoiceUploadSuccess(MsgBoardActivity.this);
					    fileUpload.execute();
					} else {
						showToast("时间太短");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器连接失败");
					audioTools.stopRecorder();
				}
		       }
				tv_press_voice.setText("按住说话");
				return true;
			// Any other action, such as a cancel, hides the overlay and returns false.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				return false;
			}
		}
	}
	
	private static final String EXTRA_ID="Id";
	private static final String EXTRA_REPLYTYPE="ReplyType";
	/**
	 * Callers pass the doctor's id and a reply type; getDocDetil, getMsgBoard and addMsgBoard read
	 * the id back, and initView reads the reply type under the same key.
	 */
	public static void startMsgBoardActivity(Context packageContext,String id,String replyType){ 
		Intent i=new Intent(packageContext, MsgBoardActivity.class);
		i.putExtra(EXTRA_ID, id);
		i.putExtra(EXTRA_REPLYTYPE, replyType);
		packageContext.startActivity(i);
	}
	
	private void getDocDetil()
	{
		String docid = getIntent().getStringExtra(EXTRA_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("docId", docid);
		requestGet(48, "/patient/getMyDocDesc", params, null, true, true);
	}
	private void getMsgBoard(){
		String docid = getIntent().getStringExtra(EXTRA_ID);
		UserBean userBean=mApp.getUserBean();
		String id=userBean.getId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("docId", docid);
		// Keys 48, 49 and 50 tie each request to its branch in dispatcherResponse.
		requestGet(49, "/patient/getCommentDesc", params, null, true, false);
	}
	private void addMsgBoard(String inputType,String consultContent)
	{
		UserBean userBean=mApp.getUserBean();
		String id=userBean.getId();
		String docId = getIntent().getStringExtra(EXTRA_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("docId", docId);
        // consultType "0" marks the entry as the patient's, and dispatcherResponse maps the same
        // value to kind 0 when it rebuilds the thread.
        params.put("consultType", "0");
        // inputType carries the message type the server stores: "0" text, "1" voice, "2" picture.
        params.put("inputType", inputType);
        params.put("consultContent", consultContent);
		requestGet(50, "/patient/addComment", params, null, true, false);
	}
	
	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		super.dispatcherResponse(key, response, takeBundle);
		// Every response is first parsed into GsonTypeOne for its status and msg; key 49 then
		// reads its rows from the raw JSON.
		GsonTypeOne bean=GsonUtil.GsonToBean(response.toString(), GsonTypeOne.class);
		String status=bean.status;
		switch (key) {
		case 48:
			if("200".equals(status))
			{
				// An empty or missing data list leaves the header unchanged but still loads the
				// thread.
				if (bean.data != null && !bean.data.isEmpty()) {
					ListDataBean doc = bean.data.get(0);
					ImageLoader.getInstance().displayImage(doc.photo, iv_doctorhead);
					tv_doctorname.setText(doc.name);
					tv_doctorjob.setText(doc.docJobTitle);
					tv_doctorbranch.setText(doc.deparName);
					tv_doctorhospital.setText(doc.hospitalName);
				}
				getMsgBoard();
			}
			else
			{
				showToast(bean.msg);
			}
			break;
		case 49:
			if("200".equals(status)){
				// Cleared first so a repeated load replaces the thread instead of appending
				// duplicates.
				msgList.clear();
				JSONArray rows = response.optJSONArray("data");
				// A missing data array leaves the thread empty after the clear.
				for (int i = 0; rows != null && i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					String type = row.optString("inputType", "0"), text = row.optString("consultContent");
					// A picture or voice is stored as its path on the picture server.
					String file = text.contains("://") ? text : UrlsBase.server("http://picture.example") + text;
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("type", type);
					map.put("content", text);
					map.put("voice", "1".equals(type) ? file : "");
					map.put("images", "2".equals(type) ? file : "");
					map.put("seconds", "");
					// Each show call already notifies the adapter, and the server's createDate is
					// kept as the row's date.
					show(map, "0".equals(row.optString("consultType")) ? 0 : 1, row.optString("createDate"));
				}
				adapter.notifyDataSetChanged();
			}else{showToast(bean.msg);}
			break;
		case 50:
			if("200".equals(status)){
				log.error("---------->sucess");
			}else{showToast(bean.msg);}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_takevoice:
			// Toggles between the hold-to-talk button and the text field; the field goes
			// INVISIBLE, not GONE, so its space stays reserved.
			if(isVoice){
				tv_press_voice.setVisibility(View.GONE);
				iv_microphone.setVisibility(View.VISIBLE);
				iv_board.setVisibility(View.GONE);
				et_write.setVisibility(View.VISIBLE);
				isVoice=false;
			}else{
				tv_press_voice.setVisibility(View.VISIBLE);
				iv_microphone.setVisibility(View.GONE);
				iv_board.setVisibility(View.VISIBLE);
				et_write.setVisibility(View.INVISIBLE);
				isVoice=true;
			}
			break;
		case R.id.rl_takepic:
			// The chooser's picks come back through onActivityResult.
			PopUtils.showPopupChooseImg(mActivity, getBodyView(), bmpFactory);
			break;
		}
	}
	private List<MsgBoardBean> msgList =new ArrayList<MsgBoardBean>();
	private boolean isVoice=false;
	
	@Override
	public void voiceUploadSuccess(String voiPath, String voiUrl) {
		// The server receives the uploaded URL as consultContent, while the thread shows the local
		// path stored in voiceMap.
		send(voiceMap, voiUrl);
	}
	private Map<String,Object> voiceMap;

	/** Shows the user's message (the map its input built) in the thread and stores it on the server. */
	private void send(Map<String,Object> map, String consultContent) {
		// The message appears before the server answers; a non-200 reply to key 50 shows a toast
		// but leaves it in the list.
		show(map, 0, TimeUtils.getYMDHMS(System.currentTimeMillis()));
		addMsgBoard((String) map.get("type"), consultContent);
	}

	/** Adds a message to the thread: type "0" text, "1" voice, "2" picture; kind 0 the user's, 1 the doctor's. */
	private void show(Map<String,Object> map, int kind, String date) {
		MsgBoardBean m = new MsgBoardBean();
		// type must be a numeric string; rows without inputType default to "0".
		m.setType(Integer.parseInt((String) map.get("type")));
		m.setKind(kind);
		m.setContent((String) map.get("content"));
		m.setVoice((String) map.get("voice"));
		m.setImage((String) map.get("images"));
		m.setSeconds((String) map.get("seconds"));
		m.setDate(date);
		msgList.add(m);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void voiceUploadFail(String voiPath) {
		showToast("语音上传失败，请重试");
	}
	@Override
	public void countDownTick(boolean isFinish, int millis) {
		// A finished countdown turns the overlay red and sets seconds to 0 remaining, which the
		// release handler reads as the full 60 elapsed.
		if(isFinish){
			tv_notic.setText("超出时间范围");
			recordingContainer.setBackgroundResource(R.drawable.msgboard_voice_red_bg);
			tv_sencond.setText("0");
			seconds=0;
		}else{
			tv_notic.setVisibility(View.VISIBLE);
			iv_voice_pic.setVisibility(View.VISIBLE);
			recordingContainer.setBackgroundResource(R.drawable.msgboard_voice_black_bg);
			seconds=millis;
			// In the last ten seconds the remaining count replaces the microphone icon; e.g.
			// millis 8 shows "8", while 25 shows the icon.
			if(seconds<=10){
				tv_sencond.setVisibility(View.VISIBLE);
				iv_voice_pic.setVisibility(View.GONE);
				tv_sencond.setText(String.valueOf(seconds));
			}else{
				tv_sencond.setVisibility(View.GONE);
				iv_voice_pic.setVisibility(View.VISIBLE);
			}
		}
	}

}
