/*
 * Full-screen viewer for the picture named by the intent extra "image". It fits the picture to the
 * screen and shows a transparent default when the extra is missing. File pictures are sampled
 * against a 1280 box, and a tap closes the viewer.
 */
package com.jh.common.image.imageswitch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;
import com.jh.common.test.R;

/**
 * Shows one picture full screen; a tap closes it.
 */
public class ImageShowActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		ImageLoader.load(this, image, getIntent().getStringExtra("image"), R.drawable.transparent, 1280, 1280);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
