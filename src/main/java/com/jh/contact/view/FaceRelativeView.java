/*
 * Builds the chat input bar in code as three stacked parts: a row with the expression button, text
 * field and send button, a row with the talk, gallery and camera buttons, and a hidden expression
 * grid. Texts go to the SendMessCall as ready entities, while the talk button only reports touch
 * phases to the ContactDetailView. Pictures are requested through startActivityForResult on the
 * context cast to Activity, so the host must be an Activity.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.util.GUID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input bar: text with expressions, the press-to-talk button, and pictures from the
 * gallery or the camera.
 */
public class FaceRelativeView extends LinearLayout {
	public interface SendMessCall {
		/**
		 * The list form is not called from this view; only single text entities are sent here.
		 */
		void MessCall(ChatMsgEntity entity);

		void MessCall(List<ChatMsgEntity> entities);
	}

	/** Where the camera writes the picture being taken. */
	public static String tempImage;

	private final EditText input;
	private final TextView send;
	private final ImageView face;
	private final TextView audio;
	private final GridView emojiGrid;
	private SendMessCall sendMessCall;
	private ContactDetailView contactDetailView;

	public FaceRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout textRow = new LinearLayout(context);
		face = new ImageView(context);
		face.setImageResource(R.drawable.expression);
		input = new EditText(context);
		send = new TextView(context);
		send.setText("发送");
		send.setPadding(20, 20, 20, 20);
		textRow.addView(face, new LayoutParams(96, 96));
		textRow.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		textRow.addView(send);
		LinearLayout mediaRow = new LinearLayout(context);
		audio = new TextView(context);
		audio.setText("按住 说话");
		audio.setPadding(20, 20, 20, 20);
		TextView picture = new TextView(context);
		picture.setText("图片");
		picture.setPadding(20, 20, 20, 20);
		TextView camera = new TextView(context);
		camera.setText("拍照");
		camera.setPadding(20, 20, 20, 20);
		mediaRow.addView(audio, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mediaRow.addView(picture);
		mediaRow.addView(camera);
		emojiGrid = new GridView(context);
		emojiGrid.setNumColumns(7);
		emojiGrid.setVisibility(GONE);
		addView(textRow);
		addView(mediaRow);
		addView(emojiGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Blank or whitespace-only text, or no listener yet, does nothing and leaves the
				// text in the field.
				if (TextUtils.isEmpty(text.trim()) || sendMessCall == null) {
					return;
				}
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setOurSelf(true);
				entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
				entity.setMessage(text);
				entity.setRead(true);
				sendMessCall.MessCall(entity);
				// The field is cleared only after the listener has taken the entity.
				input.setText("");
			}
		});
		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmojis();
			}
		});
		audio.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// setContactDetailView must have been called before the first touch here, since
				// every phase calls into that view.
				return recordTouch(v, event);
			}
		});
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen picture comes back to the activity under RESULT_LOAD_IMAGE.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) getContext()).startActivityForResult(intent, ContactDetailActivity.RESULT_LOAD_IMAGE);
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh file name each time in the app's external cache; the path is kept in the
				// static field so the result handler can find the file.
				tempImage = new File(getContext().getExternalCacheDir(), GUID.getGUID() + ".jpg").getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImage)));
				((Activity) getContext()).startActivityForResult(intent, ContactDetailActivity.RESULT_LOAD_CAMERA);
			}
		});
	}

	private void showEmojis() {
		// Loads the expression pages once, when none are loaded yet.
		if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
			FaceConversionUtil.getInstace().getFileText(getContext());
		}
		final List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		for (List<ChatEmoji> page : FaceConversionUtil.getInstace().emojiLists) {
			for (ChatEmoji emoji : page) {
				// Entries with no character are left out, so grid positions index straight into
				// emojis.
				if (!TextUtils.isEmpty(emoji.getCharacter())) {
					emojis.add(emoji);
				}
			}
		}
		// A new adapter is set on every toggle, rebuilt from the current lists.
		emojiGrid.setAdapter(new ArrayAdapter<ChatEmoji>(getContext(), 0, emojis) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				image.setImageResource(getItem(position).getId());
				return image;
			}
		});
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts the expression's character at the cursor, not at the end.
				input.getText().insert(input.getSelectionStart(), emojis.get(position).getCharacter());
			}
		});
		emojiGrid.setVisibility(emojiGrid.getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	/**
	 * Press starts recording, release sends it, and release off the button cancels it.
	 */
	private boolean recordTouch(View v, MotionEvent event) {
		// Only the vertical position counts, so sliding sideways off the button still counts as
		// inside.
		boolean inside = event.getY() >= 0 && event.getY() <= v.getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			audio.setText("松开 结束");
			// Codes passed on: 1 when pressed, 2 on release over the button, 0 on release off it
			// or on cancel; CallMess gets 1 while the finger is off it, else 0.
			contactDetailView.CallinputAudioType(1);
			break;
		case MotionEvent.ACTION_MOVE:
			contactDetailView.CallMess(inside ? 0 : 1);
			break;
		case MotionEvent.ACTION_UP:
			audio.setText("按住 说话");
			contactDetailView.CallinputAudioType(inside ? 2 : 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			audio.setText("按住 说话");
			contactDetailView.CallinputAudioType(0);
			break;
		default:
			break;
		}
		// Consuming every event, including the down, is what makes the button receive the moves
		// and the release.
		return true;
	}

	public void setSendMessCall(SendMessCall sendMessCall) {
		this.sendMessCall = sendMessCall;
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	/**
	 * The recording ran to its limit: the button is ready for the next one.
	 */
	public void callTimeOut() {
		// Only resets the label; it does not touch the recording.
		audio.setText("按住 说话");
	}

	public View getSendAudio() {
		return audio;
	}

	public View getRelativeFaceeImage() {
		return face;
	}

	public View getRelativeSend() {
		return send;
	}
}
