/*
 * Exercises the chat screen against the stub server and relay: text sent, stored and received,
 * older pages loaded on pull-down, pictures and voice uploaded and downloaded, voice played, a
 * picture marked failed while the socket is closed, and a gallery pick with no file path refused.
 * A last test turns expression codes into image spans. setUp logs in and registers the message
 * handler; the helpers open the screen, fake touches, build stored messages and read what reached
 * u-1002's inbox.
 */
package com.jh.contact;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.body;
import static com.jh.TestSupport.inboxOf;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.pushChat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.contact.view.SoundRecordingView;
import com.jh.news.com.model.SmileyParser;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(TestSupport.Runner.class)
public class ChatTest extends TestSupport {
	/**
	 * The same scene id as the contacts tests, used for stored, sent and pushed messages alike.
	 */
	private static final String SCENE = ContactsTest.COLLEAGUES;

	@Before
	public void setUp() throws Exception {
		serveLoggedIn();
		MessageHandlerUtil.getInstance().registerHandler(app);
	}


	/**
	 * The contact and scene travel as intent extras, and setup() takes the activity through its
	 * start-up lifecycle.
	 */
	private ContactDetailActivity openChat(String other) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(other);
		contact.setName("李四");
		Intent intent = new Intent(app, ContactDetailActivity.class).putExtra("ContactDTO", contact)
				.putExtra("scene_type", SCENE);
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
	}

	private static ContactDetailView chat(Activity activity) {
		return (ContactDetailView) activity.findViewById(R.id.contactdetail);
	}

	private static void touch(View view, int action) {
		// Down and event time are both now; the touch lands at (5, 5) with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	/**
	 * A text message from u-1001 to u-1002 whose msgid equals its text, so each stored message has
	 * a distinct id.
	 */
	private static ChatMsgEntity stored(String text, Date date) {
		ChatMsgEntity entity = new ChatMsgEntity();
		ContactDTO contact = new ContactDTO();
		contact.setUserid("u-1002");
		entity.setContactDTO(contact);
		entity.setUserid("u-1001");
		entity.setMessage(text);
		entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
		entity.setDate(date);
		entity.setMsgid(text);
		entity.setSceneType(SCENE);
		return entity;
	}

	@Test
	public void textIsSentStoredReceivedAndOlderPagesLoad() throws Exception {
		// Twelve messages dated 20 down to 9 minutes ago; i = 0 is the oldest at 20 minutes.
		for (int i = 0; i < 12; i++) {
			ContactDetailHelper.getInstance(app).insert(stored("旧消息" + i, new Date(System.currentTimeMillis() - (20 - i) * 60000L)));
		}
		final ContactDetailActivity activity = openChat("u-1002");
		// The first page shows only 10 of the 12 stored messages.
		await(() -> chat(activity).msgAdapter.getCount() == 10);

		FaceRelativeView input = (FaceRelativeView) activity.findViewById(R.id.facerelative);
		find(input, EditText.class).setText("你好[OK]");
		input.getRelativeSend().performClick();
		// 11 rows once the sent message is shown, and 13 stored (12 old plus the sent one) within
		// the query limit of 20.
		await(() -> chat(activity).msgAdapter.getCount() == 11);
		await(() -> inboxOf("u-1002").size() == 1 || !inboxOf("u-1002").isEmpty());
		await(() -> ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u-1001", "u-1002", SCENE, null, 20).size() == 13);

		// A type-1 body from u-1002 in this scene, delivered by the next pull.
		pushChat("u-1001", body("u-1002", SCENE, 1, "收到"));
		pullMessages();
		await(() -> chat(activity).msgAdapter.getCount() == 12);
		assertEquals("收到", chat(activity).msgAdapter.getItemChat(11).getMessage());

		// Pull-down loads the two older messages left over, 12 + 2 = 14, with the oldest first.
		chat(activity).onHeaderRefresh(null);
		await(() -> chat(activity).msgAdapter.getCount() == 14);
		assertEquals("旧消息0", chat(activity).msgAdapter.getItemChat(0).getMessage());
	}

	@Test
	public void picturesAndVoiceGoUpAndComeDown() throws Exception {
		final ContactDetailActivity activity = openChat("u-1002");
		FaceRelativeView input = (FaceRelativeView) activity.findViewById(R.id.facerelative);
		byte[] picture = "picture bytes".getBytes("UTF-8");
		// tempImage is the static path the camera result reads the picture from.
		FaceRelativeView.tempImage = File.createTempFile("camera", ".jpg").getAbsolutePath();
		Files.write(new File(FaceRelativeView.tempImage).toPath(), picture);
		shadowOf(activity).callOnActivityResult(ContactDetailActivity.RESULT_LOAD_CAMERA, Activity.RESULT_OK, null);
		// The sent body's message names the uploaded file on the stub, whose bytes must equal the
		// picture.
		MessageBody sentPicture = nextSent();
		assertEquals(ChatMsgEntity.CHAT_MSG_TYPE_PIC, sentPicture.getType());
		assertArrayEquals(picture, server.file(sentPicture.getMessage()));

		View audio = input.getSendAudio();
		touch(audio, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		// An up right after down is under the minimum length and must only show the too-short
		// toast.
		touch(audio, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());

		touch(audio, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		byte[] voice = "amr voice".getBytes("UTF-8");
		// No real recorder runs, so the voice bytes are written to the path the recording view
		// reports.
		Files.write(new File(((SoundRecordingView) activity.findViewById(R.id.recordingview)).getAudioPath()).toPath(), voice);
		// Holding for over a second gives a sound time of 1.
		Thread.sleep(1100);
		touch(audio, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		MessageBody sentVoice = nextSent();
		assertEquals(ChatMsgEntity.CHAT_MSG_TYPE_AUDIO, sentVoice.getType());
		assertEquals(1, sentVoice.getSoundtime());
		assertArrayEquals(voice, server.file(sentVoice.getMessage()));

		final int before = chat(activity).msgAdapter.getCount();
		// Types 3 and 2 are the picture and voice types that downloaded looks for below.
		pushChat("u-1001", body("u-1002", SCENE, 3, sentPicture.getMessage()));
		pushChat("u-1001", body("u-1002", SCENE, 2, sentVoice.getMessage()));
		pullMessages();
		await(() -> chat(activity).msgAdapter.getCount() == before + 2 && downloaded(activity, 2) != null
				&& downloaded(activity, 3) != null);
		ChatMsgEntity receivedVoice = downloaded(activity, 2);
		assertArrayEquals(voice, Files.readAllBytes(new File(receivedVoice.getMessage()).toPath()));
		assertArrayEquals(picture, Files.readAllBytes(new File(downloaded(activity, 3).getMessage()).toPath()));

		// Registers a 1000 ms clip for the downloaded path so ShadowMediaPlayer can prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(receivedVoice.getMessage()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView list = (ListView) activity.findViewById(R.id.contactlistview);
		// Builds the row for the received voice and clicks its chat area to start playback.
		chat(activity).msgAdapter.getView(chat(activity).msgAdapter.getList().indexOf(receivedVoice), null, list).findViewById(R.id.chat_layout).performClick();
		assertTrue(AudioTool.getInstance().isPlaying());

		// a picture that goes up while the link is down shows failed
		jni_socket_api.CloseSocket();
		// A fresh temp file, so this send does not reuse the earlier picture's path.
		FaceRelativeView.tempImage = File.createTempFile("camera", ".jpg").getAbsolutePath();
		Files.write(new File(FaceRelativeView.tempImage).toPath(), picture);
		shadowOf(activity).callOnActivityResult(ContactDetailActivity.RESULT_LOAD_CAMERA, Activity.RESULT_OK, null);
		await(() -> {
			List<ChatMsgEntity> shown = chat(activity).msgAdapter.getList();
			ChatMsgEntity last = shown.get(shown.size() - 1);
			return last.isOurSelf() && last.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC && last.getComMeg() == ChatMsgEntity.FAIL;
		});
		// u-1001 is registered with the relay again after the socket was closed.
		jni_socket_api.AddApp("u-1001", AppSystem.getInstance().getAppId());

		// a gallery pick that has no file path is refused
		Uri picked = Uri.parse("content://com.jh.test.gallery/images/7");
		// The cursor returns null for every column, so the picked image has no file path.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int column) {
				return null;
			}

			public void close() {
			}
		});
		shadowOf(activity).callOnActivityResult(ContactDetailActivity.RESULT_LOAD_IMAGE, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.errorimage), ShadowToast.getTextOfLatestToast());
	}

	/** The received message of this type once it was downloaded, or null. */
	private static ChatMsgEntity downloaded(ContactDetailActivity activity, int type) {
		for (ChatMsgEntity entity : chat(activity).msgAdapter.getList()) {
			// A received message of the type whose message field now names an existing local file,
			// which is how a finished download shows.
			if (!entity.isOurSelf() && entity.getType() == type && new File(entity.getMessage()).exists()) {
				return entity;
			}
		}
		return null;
	}

	/** The next chat message that reached the other user. */
	private static MessageBody nextSent() throws Exception {
		final List<String> sent = new ArrayList<String>();
		// Inbox reads accumulate under the wait until one arrives, and the first one is used.
		await(() -> {
			sent.addAll(inboxOf("u-1002"));
			return !sent.isEmpty();
		});
		// The inbox entry is a JSON array of arrays; the first string of the first inner array is
		// the message body.
		return GsonUtil.parseMessage(new JSONArray(sent.get(0)).getJSONArray(0).getString(0), MessageBody.class);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void expressionCodesBecomeImageSpans() throws Exception {
		// The expression table must be loaded before codes can be converted.
		FaceConversionUtil.getInstace().getFileText(app);
		// "[不存在]" has no mapping, so only two spans are expected.
		SpannableString text = FaceConversionUtil.getInstace().getExpressionString(app, "好的[OK]再见[拜拜][不存在]");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// "好的" takes two characters, so the "[OK]" span runs from 2 to 6.
		assertEquals(2, text.getSpanStart(spans[0]));
		assertEquals(6, text.getSpanEnd(spans[0]));
		// a fifteenth of the screen's width in pixels, whatever its density
		assertEquals(app.getResources().getDisplayMetrics().widthPixels / 15,
				((BitmapDrawable) spans[0].getDrawable()).getBitmap().getWidth());
		// a message keeps its spans and picture and still serializes
		ChatMsgEntity message = new ChatMsgEntity();
		message.setMessage("好的[OK]");
		message.setSpannableString(text);
		// writeObject throwing nothing shows a message holding spans and a bitmap reference still
		// serializes.
		message.setMessageImage(new SoftReference<Bitmap>(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(message);

		// "赞" is one character, so the first span starts at 1.
		Spanned comment = (Spanned) SmileyParser.getInstance().replace("赞[开心][拜拜] 好");
		assertEquals(2, comment.getSpans(0, comment.length(), ImageSpan.class).length);
		assertEquals(1, comment.getSpanStart(comment.getSpans(0, comment.length(), ImageSpan.class)[0]));
	}
}
