/*
 * Pulls messages on a timer. startGet registers a receiver for the "receiver.action.msg" broadcast
 * and schedules a repeating wake-up alarm that sends that broadcast every
 * SocketApi.MSG_CENTER_RECEIVER_INTERVAL milliseconds. Each broadcast queues SocketApi's
 * getMsgTask on a one-thread executor. The startAlarm flag pairs the two calls: startGet acts only
 * while it is false, startAlarmMsg sets it, and stopGet cancels the alarm and unregisters the
 * receiver only while it is true.
 */
package com.jh.common.messagecenter.protocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jh.app.util.ConcurrenceExcutor;

/**
 * 服务器接收消息默认实现类
 */
public class DefaultGetMsgTask implements GetMsgTask{

	private Context context;
	/**
	 * True from startAlarmMsg until stopAlarmMsg, so the receiver is never registered twice or
	 * unregistered before it was registered.
	 */
	private boolean startAlarm = false;
	
	private ConcurrenceExcutor executor = new ConcurrenceExcutor(1);
	public DefaultGetMsgTask (Context context){
		this.context = context;
	}
	
	/**
	 * 注册广播接收器
	 */
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			executor.executeTaskIfNotExist(SocketApi.getInstance(context).getMsgTask);
		}
	};
	@Override
	public void startGet() {
		if(!startAlarm){
			IntentFilter filter = new IntentFilter("receiver.action.msg");
			context.registerReceiver(mMsgReceiver, filter);
			startAlarmMsg();
		}
	}
	
	@Override
	public void stopGet() {
		if(startAlarm){
			stopAlarmMsg();
			context.unregisterReceiver(mMsgReceiver);
		}
	}

	/**
	 * 设置需要定时发送广播
	 */
	private void startAlarmMsg() {
		
		if (!startAlarm) {
			synchronized (SocketApi.class) {
				if (!startAlarm) {
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent("receiver.action.msg");
					intent.setPackage(context.getPackageName());
					// Action, package and request code 0 match the PendingIntent built in
					// stopAlarmMsg, so the cancel there finds this alarm; the first broadcast is
					// due immediately.
					PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), SocketApi.MSG_CENTER_RECEIVER_INTERVAL, sender);
				}
				startAlarm = true;
			}
		}
	}

	/**
	 * 停止定时发送广播
	 */
	private void stopAlarmMsg() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("receiver.action.msg");
		intent.setPackage(context.getPackageName());
		// Rebuilt exactly as in startAlarmMsg so that AlarmManager.cancel matches the scheduled
		// alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
		startAlarm = false;
	}
}
