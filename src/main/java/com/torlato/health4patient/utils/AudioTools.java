/*
 * Records voice messages to AMR files in an app-private voice folder and runs a countdown
 * alongside the recording. startRecorder stops any earlier session, prepares a MediaRecorder and
 * starts a 60-second timer that ticks each second. Both stopRecorder and the timer's finish go
 * through stopMedia, which stops and releases the recorder and returns the file path. A recording
 * too short for stop to succeed is deleted and yields null.
 */
package com.torlato.health4patient.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 录制语音留言：最长 60 秒，每秒回调剩余秒数，到时自动停止
 */
public class AudioTools implements VoiceCountDownTimer.OnVoiceCountDownListener {

	private static final int MAX_SECONDS = 60;

	private Context context;
	private MediaRecorder recorder;
	private VoiceCountDownTimer timer;
	private OnRecorderCountDownListener listener;
	private String filePath;

	public interface OnRecorderCountDownListener {
		/**
		 * @param isFinish 是否已到最长时间
		 * @param seconds  剩余秒数
		 */
		void countDownTick(boolean isFinish, int seconds);
	}

	public AudioTools(Context context) {
		// Holding the application context means the tool does not keep an Activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * 开始录音
	 */
	public void startRecorder(OnRecorderCountDownListener listener) throws Exception {
		// Ends any earlier recording first so only one MediaRecorder is held; its path is then
		// replaced.
		stopRecorder();
		this.listener = listener;
		// External app storage can be unavailable and return null, so the internal files directory
		// is the fallback.
		File dir = context.getExternalFilesDir("voice");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "voice");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new Exception("can not create " + dir);
		}
		// A timestamped name stops recordings from overwriting each other.
		filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		// Source, format, encoder, output file and prepare must be set in this order, or
		// MediaRecorder throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
		// 60 * 1000 ms with 1000 ms steps. A tick with 45,300 ms left is reported through integer
		// division as 45 seconds.
		timer = new VoiceCountDownTimer(MAX_SECONDS * 1000L, 1000, this);
		timer.start();
	}

	/**
	 * 停止录音
	 *
	 * @return 录音文件路径，没有录成功时为 null
	 */
	public String stopRecorder() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		return stopMedia();
	}

	private String stopMedia() {
		if (recorder == null) {
			// If already stopped, it returns the last path: null if nothing was recorded or the
			// last stop failed.
			return filePath;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间过短时 stop 会失败，文件无效
			e.printStackTrace();
			new File(filePath).delete();
			filePath = null;
		} finally {
			// Release runs whether or not stop succeeded, freeing the microphone.
			recorder.release();
			recorder = null;
		}
		return filePath;
	}

	@Override
	public void onCountDown(long millisUntilFinished) {
		if (listener != null) {
			listener.countDownTick(false, (int) (millisUntilFinished / 1000));
		}
	}

	@Override
	public void onCountDownFinish() {
		// The finished timer is dropped, not cancelled. The path stays in filePath, so a later
		// stopRecorder still returns it.
		timer = null;
		stopMedia();
		if (listener != null) {
			listener.countDownTick(true, 0);
		}
	}
}
