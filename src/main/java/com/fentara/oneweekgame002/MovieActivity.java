/*
 * Plays a full-screen video and closes when it ends. With the "ending" extra it plays the ending
 * movie from raw resources and then starts EndingActivity; otherwise, on day 1, it adds showMovie
 * to the game state and saves. Pausing stops playback and drops the view, and the next resume
 * finds it again and restarts.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class MovieActivity extends Activity {

	private VideoView video;

	boolean isEnding = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

 		getWindow().setFormat(PixelFormat.TRANSLUCENT);

 		setContentView(R.layout.movieview);
		
		video = (VideoView) findViewById(R.id.video);

		isEnding = getIntent().getBooleanExtra("ending", false);
		if (isEnding) {
		   video.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.ed_movie);
		}
		video.seekTo(0);
		
		video.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (isEnding) {
					// Ending画面を表示する
					Intent intent = new Intent(MovieActivity.this, EndingActivity.class);
					startActivity(intent);
				} else {
					GameManager gm = GameManager.getInstance();
					if (gm.getToday() == 1) {
						gm.gameState1.add(GameManager.GameState1.showMovie);
						gm.savePreferences();
					}					
				}
				// The activity finishes after either branch.
				finish();
			}
		});
		
		video.start();
	 }

	/**
	 * After a pause, which stopped it, the movie plays again from its start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// video is null only after onPause, so the first resume does nothing and leaves the
		// playback onCreate started.
		if (video == null) {
			video = (VideoView) findViewById(R.id.video);
			if (isEnding) {
			   video.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.ed_movie);
			}
			video.start();
		}
	}
	
    /**
     * Playback is stopped and the view reference dropped whenever the activity pauses; onResume
     * starts it again.
     */
    public void onPause() {
		super.onPause();
		if (video != null) {
			if (video.isPlaying()) {
				video.stopPlayback();
			}
			video = null;
		}
		System.gc();
   }
}
