/*
 * Receives socket packets for squares once registered with the message client, reads the command
 * from each and moves the work to the main thread. Join and send answers go to whichever single
 * callback is set when the packet arrives; pushed messages are decoded, tagged with their square
 * and handed to every observer. The handler is one shared instance holding the application
 * context.
 */
package com.jh.contact.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.MessageClient;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.service.MessageObserver;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The packets of squares, as configure.xml routes them: the answers to joining and sending go to
 * their callbacks, square messages to the observers, on the main thread.
 */
public class SquareMessageHandler extends DefaultMessageHandler {
	public interface CallBack {
		void callBack(Object... obj);
	}

	private static SquareMessageHandler instance;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write, so observers can be added or removed, even from within onMessage, while the
	 * main thread is iterating.
	 */
	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
	private CallBack joinCallBack;
	private CallBack sendCallBack;

	private SquareMessageHandler(Context context) {
		// Keeps the application context, so the shared instance does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized SquareMessageHandler getInstance(Context context) {
		if (instance == null) {
			instance = new SquareMessageHandler(context);
		}
		return instance;
	}

	public static SquareMessageHandler getInstance() {
		return getInstance(AppSystem.getInstance().getContext());
	}

	public void setJoinCallBack(CallBack joinCallBack) {
		this.joinCallBack = joinCallBack;
	}

	public void setSendCallBack(CallBack sendCallBack) {
		this.sendCallBack = sendCallBack;
	}

	public void addObserver(MessageObserver observer) {
		// Adding the same observer twice is ignored, so it never gets a batch twice.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void clearAllObserver() {
		observers.clear();
	}

	public void registerSquareMessage() {
		MessageClient.getInstance().regeditHandler(context, this);
	}

	public void unregeditSquareMessage() {
		MessageClient.getInstance().unregeditHandler(context, this);
	}

	@Override
	public void handleMessage(long pack) {
		String cmd = jni_socket_api.GetCommand(pack, "cmd");
		final String squareId = jni_socket_api.GetCommand(pack, "squareid");
		final String ret = jni_socket_api.GetCommand(pack, "ret");
		final String msgId = jni_socket_api.GetCommand(pack, "msgid");
		// Commands are matched ignoring case; any other command is ignored.
		if ("JOIN_SQUARE".equalsIgnoreCase(cmd)) {
			post(joinCallBack, squareId, ret);
		} else if ("SEND_MSG".equalsIgnoreCase(cmd)) {
			post(sendCallBack, squareId, msgId, ret);
		} else if ("PUSH_MSG".equalsIgnoreCase(cmd)) {
			final List<MessageBody> bodys = new ArrayList<MessageBody>();
			try {
				// The msg field is GBK bytes holding a JSON array whose first element is the array
				// of message strings.
				JSONArray batch = new JSONArray(new String(jni_socket_api.GetCommand_GBK(pack, "msg"), "gbk"))
						.getJSONArray(0);
				for (int i = 0; i < batch.length(); i++) {
					MessageBody body = GsonUtil.parseMessage(batch.getString(i), MessageBody.class);
					body.setSquareId(squareId);
					bodys.add(body);
				}
			} catch (JSONException e) {
				// A failure part way leaves the messages parsed so far, and those are still
				// delivered.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Nothing is posted when no message could be read.
			if (bodys.isEmpty()) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (MessageObserver observer : observers) {
						// Every observer gets the whole batch; what onMessage returns is not used
						// here.
						observer.onMessage(bodys);
					}
				}
			});
		}
	}

	private void post(final CallBack callBack, final Object... args) {
		// With no callback set, the answer is dropped.
		if (callBack != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.callBack(args);
				}
			});
		}
	}
}
