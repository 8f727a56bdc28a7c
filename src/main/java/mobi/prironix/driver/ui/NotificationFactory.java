/*
 * Builds the app's Notification objects: a sound-playback notice, a work-started notice, a
 * demo-started notice and three balance notices (invite bonus, top-up confirmation, payment-order
 * cancel confirmation). The three balance methods only pick strings and format an amount, then
 * delegate to one private helper that fixes the icon, tap action and auto-cancel. Every
 * notification is made through newBuilder, which attaches the channel id on Android 8.0 and later.
 * Where a tap action is set, tapping sends a broadcast with an IntentActions action to
 * NotificationReceiver rather than opening a screen directly.
 */
package mobi.prironix.driver.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.IntentActions;
import mobi.prironix.driver.receiver.NotificationReceiver;

public class NotificationFactory {

	/**
	 * No content intent is set, so tapping does nothing. Auto-cancel is off, so the notification
	 * stays until code cancels it. Both icons are decoded from resources on every call.
	 */
	public static Notification createPlaySoundNotification(Context context, String channelId) {
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		return newBuilder(context, channelId)
				.setSmallIcon(R.drawable.ic_play_sound)
				.setLargeIcon(largeIcon)
				.setAutoCancel(false)
				.setTicker(context.getString(R.string.notification_sound_play_ticker))
				.setContentTitle(context.getString(R.string.notification_sound_play_title))
				.setContentText(context.getString(R.string.notification_sound_play_text))
				.setPriority(Notification.PRIORITY_HIGH)
				.build();
	}

	public static Notification createWorkStartedServiceNotification(Context context, String channelId) {
		Intent notificationIntent = new Intent(context, NotificationReceiver.class);
		notificationIntent.setAction(IntentActions.SHOW_WORK_AREA_ACTION);
		// Request code 0 with the same receiver and action gives the same PendingIntent as the one
		// in createTopUpBalanceNotification. FLAG_UPDATE_CURRENT keeps that token and replaces its
		// extras, and none are set here.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		return newBuilder(context, channelId)
				.setSmallIcon(R.drawable.ic_notification_work_started_accent)
				.setLargeIcon(largeIcon)
				.setAutoCancel(false)
				.setContentIntent(pendingIntent)
				.setTicker(context.getString(R.string.notification_work_started_ticker))
				.setContentTitle(context.getString(R.string.notification_work_started_title))
				.setContentText(context.getString(R.string.notification_work_started_text))
				.setPriority(Notification.PRIORITY_HIGH)
				.build();
	}

	/**
	 * Unlike the work notification, the tap action is STOP_DEMO_ACTION, so touching the body sends
	 * that action to NotificationReceiver. The large icon is the demo drawable, not the launcher
	 * icon.
	 */
	public static Notification createDemoStartedServiceNotification(Context context, String channelId) {
		Intent stopDemoIntent = new Intent(context, NotificationReceiver.class);
		stopDemoIntent.setAction(IntentActions.STOP_DEMO_ACTION);
		PendingIntent stopDemoPendingIntent = PendingIntent.getBroadcast(context, 0, stopDemoIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_demonstration_accent);
		return newBuilder(context, channelId)
				.setSmallIcon(R.drawable.ic_demonstration_accent)
				.setLargeIcon(largeIcon)
				.setAutoCancel(false)
				.setContentIntent(stopDemoPendingIntent)
				.setTicker(context.getString(R.string.notification_demo_started_ticker))
				.setContentTitle(context.getString(R.string.notification_demo_started_title))
				.setContentText(context.getString(R.string.notification_demo_started_text))
				.setPriority(Notification.PRIORITY_HIGH)
				.build();
	}

	/**
	 * The balance is formatted with its currency unit by FormatUtils.format and passed as the
	 * format argument of the invite-bonus text string.
	 */
	public static Notification createInviteBonusReceivedNotification(Context context, BigDecimal balance,
	                                                                 CurrencyUnit currencyUnit, String channelId) {
		return createTopUpBalanceNotification(context,
				context.getString(R.string.notification_invite_bonus_ticker),
				context.getString(R.string.notification_invite_bonus_title),
				context.getString(R.string.notification_invite_bonus_text, FormatUtils.format(context, balance, currencyUnit)),
				channelId);
	}

	public static Notification createTopUpBalanceConfirmationNotification(Context context, BigDecimal amount,
	                                                                       CurrencyUnit currencyUnit, String channelId) {
		return createTopUpBalanceNotification(context,
				context.getString(R.string.notification_top_up_balance_ticker),
				context.getString(R.string.notification_top_up_balance_title),
				context.getString(R.string.notification_top_up_balance_text, FormatUtils.format(context, amount, currencyUnit)),
				channelId);
	}

	/**
	 * Uses the same icon and tap action as a top-up; only the three strings differ.
	 */
	public static Notification createCancelPaymentOrderConfirmationNotification(Context context, BigDecimal amount,
	                                                                       CurrencyUnit currencyUnit, String channelId) {
		return createTopUpBalanceNotification(context,
				context.getString(R.string.notification_cancel_payment_order_confirmation_ticker),
				context.getString(R.string.notification_cancel_payment_order_confirmation_title),
				context.getString(R.string.notification_cancel_payment_order_confirmation_text, FormatUtils.format(context, amount, currencyUnit)),
				channelId);
	}

	/**
	 * Shared by all three balance notifications. Auto-cancel is on, so a tap removes the
	 * notification while sending SHOW_WORK_AREA_ACTION to NotificationReceiver.
	 */
	private static Notification createTopUpBalanceNotification(Context context, String ticker, String title, String text, String channelId) {
		Intent notificationIntent = new Intent(context, NotificationReceiver.class);
		notificationIntent.setAction(IntentActions.SHOW_WORK_AREA_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_top_up_balance_accent);
		return newBuilder(context, channelId)
				.setSmallIcon(R.drawable.ic_top_up_balance_accent)
				.setLargeIcon(largeIcon)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setPriority(Notification.PRIORITY_HIGH)
				.build();
	}

	/**
	 * On Android 8.0 and later a notification posted without a channel is not shown, so the
	 * channel constructor is used there. Below 8.0 channelId is ignored. On 8.0 and later the
	 * PRIORITY_HIGH set by callers has no effect, because importance comes from the channel.
	 */
	@SuppressLint("Deprecation")
	private static Notification.Builder newBuilder(Context context, String channelId) {
		if (AndroidUtils.isAndroid_8_0_OrHigher()) {
			return new Notification.Builder(context, channelId);
		} else {
			return new Notification.Builder(context);
		}
	}

}
