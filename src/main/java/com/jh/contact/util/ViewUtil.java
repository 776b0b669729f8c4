/*
 * Holds two helpers for chat screens: a touch listener that opens a web link under the finger in a
 * text view, and a routine that shrinks a picture file into a JPEG of limited size for sending.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Links in chat texts, and pictures made small enough to send.
 */
public class ViewUtil {
	private static ViewUtil instance;

	public static synchronized ViewUtil getInstance() {
		if (instance == null) {
			instance = new ViewUtil();
		}
		return instance;
	}

	/**
	 * Makes the links of a touched text view open, leaving other touches to the list.
	 */
	public View.OnTouchListener getLinkedTextViewListener(Context context) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				// Only the finger lifting counts, and a view not yet laid out can't map the touch
				// to a character.
				if (event.getAction() != MotionEvent.ACTION_UP || textView.getLayout() == null) {
					return false;
				}
				// Links are found on a copy of the text, so the view's own text gets no spans.
				Spannable text = new SpannableString(textView.getText());
				Linkify.addLinks(text, Linkify.WEB_URLS);
				Layout layout = textView.getLayout();
				int line = layout.getLineForVertical((int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY());
				int offset = layout.getOffsetForHorizontal(line, event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX());
				ClickableSpan[] links = text.getSpans(offset, offset, ClickableSpan.class);
				if (links.length > 0) {
					links[0].onClick(textView);
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Decodes the picture to fit maxWidth x maxHeight and writes it as a JPEG of at most maxKb
	 * kilobytes to out.
	 */
	public static Bitmap zoomImage(String path, int maxWidth, int maxHeight, int maxKb, File out) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more still leaves a side at or over its limit, so
		// the decoded picture stays under twice the limit: 4000x3000 into 800x800 gives 4, about
		// 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		try {
			int quality = 90;
			// Each pass overwrites out at a quality ten lower, from 90 down to 20 at most,
			// stopping once the file's whole kilobytes are within maxKb.
			do {
				OutputStream stream = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				stream.close();
				quality -= 10;
			} while (out.length() / 1024 > maxKb && quality > 10);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The returned bitmap is the decoded one, and it comes back even if writing failed.
		return bitmap;
	}
}
