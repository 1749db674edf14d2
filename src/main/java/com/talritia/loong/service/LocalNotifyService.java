/*
 * Runs a background service that posts meal reminder notifications at fixed times each day.
 * onStart rebuilds three messages, for 12:00, 18:00 and 21:00, and starts a Handler loop. Each run
 * checks every message against the current local hour and minute, then reschedules itself 58
 * seconds later until the stop flag is cleared or the service is destroyed. When the app's task is
 * removed, the service starts itself again. The static canShowNotifi switch silences reminders
 * without stopping the polling.
 */
package com.talritia.loong.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.talritia.dmly.baidu.R;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统轮询通知服务
 */
public class LocalNotifyService extends Service {

	private static final String TAG = "LocalNotifyService";
	/**
	 * Read at each due check, so clearing it suppresses notifications while polling goes on.
	 */
	public static boolean canShowNotifi = true; // 是否可以显示

	// 在多线程中高効率地执行时间延迟的类
	private Handler objHandler = new Handler();
	// 全局计数器，打印执行次数
	private int intCounter = 0;
	// 用于显示Notification对话
	private NotificationManager notificationManager;
	/**
	 * Rebuilt from scratch on every onStart, so repeated starts do not add duplicate reminders.
	 */
	List<NotifyMessage> notimessage = new ArrayList<NotifyMessage>();
	List<NotifyMessage> newnotimessage = new ArrayList<NotifyMessage>();
	/**
	 * Cleared only when this service object itself calls stopService. Once it is false, the next
	 * run ends the polling chain without rescheduling.
	 */
	private boolean isStartNotifyService = true;

	/**
	 * Returns no binder, so clients cannot bind to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i(TAG, "LocalNotifyService.onBind");
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "LocalNotifyService.onCreate");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.i(TAG, "LocalNotifyService.onStart");
		notimessage.clear();
		String appname = "德玛撸吖";
		// 通知内容
		LocalNotifyService.NotifyMessage mesg = new LocalNotifyService.NotifyMessage(
				0, appname, "午间工作餐准备就绪，请登陆游戏领取赠送体力！", 12, 0);
		notimessage.add(mesg);
		LocalNotifyService.NotifyMessage mesg1 = new LocalNotifyService.NotifyMessage(
				1, appname, "晚餐盛宴准备就绪，请登陆游戏领取赠送体力！", 18, 0);
		notimessage.add(mesg1);
		LocalNotifyService.NotifyMessage mesg3 = new LocalNotifyService.NotifyMessage(
				2, appname, "夜宵加餐准备就绪，请登陆游戏领取赠送体力！", 21, 0);
		notimessage.add(mesg3);
		isStartNotifyService = true;
		// The first check runs one second after start; a polling chain from an earlier start ends.
		this.objHandler.removeCallbacks(mTasks);
		this.objHandler.postDelayed(mTasks, 1000);
		super.onStart(intent, startId);
	}

	@Override
	public ComponentName startService(Intent service) {
		LogUtil.i(TAG, "LocalNotifyService.startService");
		isStartNotifyService = true;
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent name) {
		LogUtil.i(TAG, "LocalNotifyService.stopService");
		isStartNotifyService  = false;
		return super.stopService(name);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.i(TAG, "LocalNotifyService.onUnbind");
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.i(TAG, "LocalNotifyService.onRebind");
	}

	@Override
	public void onDestroy() {

		LogUtil.i(TAG, "LocalNotifyService.onDestroy");
		// Removing the pending run ends the polling chain, so no check runs after the service is
		// gone.
		objHandler.removeCallbacks(mTasks);
		super.onDestroy();
	}

	private Runnable mTasks = new Runnable() {
		public void run() {
			// When the flag is false the run neither checks nor reposts, so polling stays stopped
			// until onStart posts again.
			if (isStartNotifyService) {
				intCounter++;
				LogUtil.i(TAG, "LocalNotifyService :"
						+ Integer.toString(intCounter));

				for (int i = 0; i < notimessage.size(); i++) {
					LogUtil.i(TAG, "LocalNotifyService into msg");
					LocalNotifyService.NotifyMessage msg = notimessage.get(i);
					notifyIfDue(msg);
				}
				// 58 s is under a minute, so every clock minute gets at least one check. Two
				// checks can fall in the same minute, for example at 12:00:01 and 12:00:59, and
				// then the reminder shows twice.
				objHandler.postDelayed(mTasks, 58 * 1000);
			}
		}
	};

	public void notifyIfDue(NotifyMessage msg) {
		final Date date = new Date(System.currentTimeMillis());
		LogUtil.i(TAG, "LocalNotifyService date:" + date.getHours() + "  "
				+ msg.getHour() + "  " + date.getMinutes() + "  "
				+ msg.getMinute());
		// Matches local hour and minute only. For hour 18 and minute 0, any check from 18:00:00
		// through 18:00:59 fires.
		if (date.getHours() == msg.getHour()
				&& date.getMinutes() == msg.getMinute()) {

			// 发送Notification通知
			LogUtil.i(TAG, "LocalNotifyService showNotifation  "
					+ canShowNotifi);
			if (canShowNotifi) {
				showNotification(msg);
			}
		}
	}

	/**
	 * Inner class that holds one reminder: its id, title, text, and trigger time as a 24-hour
	 * local hour and minute.
	 */
	class NotifyMessage {
		private int notiId;
		private String title;
		private String content;

		NotifyMessage() {
		}

		NotifyMessage(int notiId, String title, String content,
				int hour, int minute) {
			this.notiId = notiId;
			this.title = title;
			this.content = content;
			this.hour = hour;
			this.minute = minute;
		}

		public int getNotiId() {
			return notiId;
		}

		public void setNotiId(int notiId) {
			this.notiId = notiId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		// 单位：小时
		public int getHour() {
			return hour;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		// 单位：分钟
		public int getMinute() {
			return minute;
		}

		public void setMinute(int minute) {
			this.minute = minute;
		}

		int hour;
		int minute;
	}

	public class LocalBinder extends Binder {
		public LocalNotifyService getService() {
			return LocalNotifyService.this;
		}
	}

	/**
	 * 任务被移除时重新启动本服务
	 */
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		LogUtil.i(TAG, "LocalNotifyService.onTaskRemoved");
		// The explicit class targets this service. Each such start runs onStartCommand and so
		// onStart again, which rebuilds the messages and restarts the polling chain.
		Intent i = new Intent(Intent.ACTION_RUN);
		i.setClass(getApplicationContext(), LocalNotifyService.class);
		getApplicationContext().startService(i);
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "LocalNotifyService.onStartCommand");
		// The default onStartCommand forwards to onStart, where the messages and the polling chain
		// are set up.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * 发送一条通知
	 */
	private void showNotification(NotifyMessage msg) {
		// Every reminder is posted with notification id 0, so a new one replaces any earlier
		// reminder still shown.
		Context context = getApplicationContext();
		CharSequence contentTitle = msg.getTitle();// 通知栏标题
		CharSequence contentText = msg.getContent(); // 通知栏内容
		Intent notificationIntent = new Intent(LocalNotifyService.this,
				LoongActivity.class); // 点击该通知后要跳转的Activity
		// Tapping the notification opens LoongActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(
				LocalNotifyService.this, 0, notificationIntent, 0);
		// R.drawable.icon为程序的图标
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		// 用上面的属性初始化Nofification
		Notification notification = new Notification();
		// Fields are set directly: the app icon, a shown time 30 s after posting, and auto-cancel
		// when tapped.
		notification.icon = icon;
		// 设置通知的时间
		notification.when = when + 30 * 1000;
		// 点击通知后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置通知的标题、内容和点击跳转
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		/*
		 * 在通知栏显示通知，第一个参数是唯一标识该通知的ID值
		 */
		notificationManager.notify(0, notification);
	}
}
