/*
 * Events the host's player reports back. AdsManager registers an AdPlayerCallback through
 * setAdPlayerCallback when it is constructed.
 */
package com.sohu.tv.news.ads.sdk.iterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * 播放器事件回调：调用方的播放器在对应时机调用。
 */
public interface IVideoAdPlayerCallback {
	void onPlay();

	void onPause();

	void onResume();

	void onEnded();

	void onError();

	void adClicked();

	void onVolumeChanged(int volume);

	void isPlaying();

	void onTouch(View view, MotionEvent event);
}
