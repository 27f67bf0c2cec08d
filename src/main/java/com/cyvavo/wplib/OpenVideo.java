/*
 * Plays the URL given as the urlToLoad extra in a full-window VideoView with media controls,
 * starting at once.
 */
package com.cyvavo.wplib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Lit la video urlToLoad
 */
public class OpenVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_video);

		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("urlToLoad")));
		videoView.requestFocus();
		videoView.start();
	}
}
