/*
 * Reacts to two JPush broadcast actions and ignores all others. When a pushed notification is
 * opened, it starts the messages screen if MyApplication.mUserInfo is set, otherwise the password
 * login screen, and forwards the broadcast's extras to it. On registration it installs a default
 * notification builder with the app icon, sound, vibration and lights.
 */
package com.valrevia.ec.citizencard.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.MessagesActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;

public class JPushReceiver extends BroadcastReceiver {
	private String TAG = "JPushReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// 推送的通知被点击了
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Intent messageIntent;
			// 如果判断用户已经登录了就跳转到消息页面，否则就跳到登录页面
			if (null != MyApplication.mUserInfo) {
				messageIntent = new Intent(context, MessagesActivity.class);
			} else {
				messageIntent = new Intent(context, PwdLoginActivity.class);
			}
			// 在此处设置意图携带的数据
			messageIntent.putExtras(bundle);
			// setFlags replaces rather than adds, so the flags in effect are the two set on the
			// next line.
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK is required because the activity is started from a receiver context, not
			// from an activity; CLEAR_TOP reuses an existing instance of the target by removing
			// activities above it.
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(messageIntent);
		} else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
			builder.statusBarDrawable = R.mipmap.app_icon;
			// AUTO_CANCEL removes the notification from the status bar once it is tapped.
			builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			// Only notifications shown after this call use the new builder.
			JPushInterface.setDefaultPushNotificationBuilder(builder);
		}
	}

}
