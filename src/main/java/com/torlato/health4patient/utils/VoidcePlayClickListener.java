/*
 * Plays a voice message from a path or URL when its view is clicked and stops it on a second
 * click. The static isPlaying and currentPlayListener track the single active player across all
 * instances, so any click first stops whatever is playing. Completion or stop clears that shared
 * state and the icon's selected state.
 */
package com.torlato.health4patient.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 点击播放语音留言，再次点击停止；同一时间只播放一条
 */
public class VoidcePlayClickListener implements View.OnClickListener {

	/**
	 * Static so every listener sees the same playback state. It is set true only after start
	 * succeeds.
	 */
	public static boolean isPlaying = false;
	public static VoidcePlayClickListener currentPlayListener = null;

	private ImageView voiceIconView;
	private String voicePath;
	private Context context;
	private MediaPlayer mediaPlayer;

	/**
	 * @param voicePath 本地文件路径或网络地址
	 * @param kind      TableColumns.Send 0 自己发送 / Receive 1 收到的，两者播放方式相同
	 */
	public VoidcePlayClickListener(ImageView voiceIconView, String voicePath, Context context, int kind) {
		this.voiceIconView = voiceIconView;
		this.voicePath = voicePath;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Stops the current player first. Clicking the playing item only stops it; clicking
			// another item stops the first and then starts this one.
			VoidcePlayClickListener playing = currentPlayListener;
			playing.stopPlayVoice();
			if (playing == this) {
				return;
			}
		}
		playVoice();
	}

	private void playVoice() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(voicePath);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			// prepare is synchronous, so a network URL is fetched on the calling thread before
			// playback starts.
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			currentPlayListener = this;
			if (voiceIconView != null) {
				voiceIconView.setSelected(true);
			}
		} catch (Exception e) {
			// On failure the shared state is left untouched, so nothing is marked as playing.
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
			Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (voiceIconView != null) {
			voiceIconView.setSelected(false);
		}
		isPlaying = false;
		currentPlayListener = null;
	}
}
