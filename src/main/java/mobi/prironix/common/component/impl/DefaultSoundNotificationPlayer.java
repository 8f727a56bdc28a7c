/*
 * Plays a notification sound through one reused MediaPlayer on the notification stream and reports
 * each outcome to the listener given at construction. play first checks the ringer mode, then
 * creates or resets the player, sets a data source and starts asynchronous preparation, and the
 * prepared callback starts playback. Failures from any step are logged and sent to the listener
 * with a type that separates player, custom-file and raw-resource failures. The playingSound field
 * is shared with the player callbacks, and release drops the player so the next play builds a new
 * one.
 */
package mobi.prironix.common.component.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import mobi.prironix.common.component.SoundNotificationPlayer;
import mobi.prironix.common.model.notification.NotificationSound;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.NotificationLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;

public class DefaultSoundNotificationPlayer implements SoundNotificationPlayer {

	private static final String TAG = LogUtils.makeLogTag(DefaultSoundNotificationPlayer.class);

	private final Context context;
	private final OnSoundNotificationPlayerListener listener;
	private final NotificationLocalStore notificationLocalStore;

	/**
	 * Created by the first play and set back to null by release; while non-null it keeps the
	 * callbacks attached when it was created.
	 */
	private MediaPlayer mp;
	/**
	 * Set even when the ringer mode blocks playback, so it can name a sound that never started.
	 */
	private NotificationSound playingSound;

	public DefaultSoundNotificationPlayer(Context context, OnSoundNotificationPlayerListener listener) {
		this.context = context;
		this.notificationLocalStore = LocalStoreFactory.getLocalStore(NotificationLocalStore.class);
		this.listener = listener;
	}

	@Override
	public void play(@NonNull final NotificationSound sound) {
		playingSound = sound;
		final int currentRingerMode = getCurrentRingerMode();
		// Silent or vibrate mode skips playback entirely: the listener gets the mode, and the
		// player is neither created nor touched.
		if (currentRingerMode != AudioManager.RINGER_MODE_NORMAL) {
			listener.onPlaySoundDisabled(sound, currentRingerMode);
		} else if (isCurrentMediaPlayerInitSuccessful(sound) && setMediaPlayerDataSource(sound)) {
			try {
				// Preparation runs in the background; playback starts from the prepared callback,
				// and later failures arrive through the error listener rather than as exceptions
				// here.
				mp.prepareAsync();
			} catch (IllegalStateException e) {
				reportError(
						sound,
						PlaySoundErrorType.player,
						new ErrorPlayException("Preparing error", e)
				);
			}
		}
	}

	/**
	 * Logs with the cause's stack trace when there is one, then passes the same exception object
	 * to the listener instead of throwing it.
	 */
	private void reportError(NotificationSound sound, PlaySoundErrorType type, ErrorPlayException e) {
		if (e.getCause() != null) {
			LogUtils.LOGE(TAG, e.getMessage(), e.getCause());
		} else {
			LogUtils.LOGE(TAG, e.getMessage());
		}
		listener.onPlaySoundError(sound, type, e);
	}

	private int getCurrentRingerMode() {
		//Android api docs adds that method getSystemService method may return null
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A missing audio service counts as normal mode, so playback is attempted rather than
		// suppressed.
		if (audioManager != null) {
			return audioManager.getRingerMode();
		} else {
			return AudioManager.RINGER_MODE_NORMAL;
		}
	}

	private boolean isCurrentMediaPlayerInitSuccessful(NotificationSound sound) {
		try {
			// An existing player is stopped and reset to idle so a new data source can be set. Its
			// listeners stay as set when it was created and report the sound of the latest play.
			if (mp != null) {
				stop();
				mp.reset();
			} else {
				mp = new MediaPlayer();
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

				mp.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
					String message = buildPlayErrorMessage(what, extra);
					reportError(
							playingSound,
							PlaySoundErrorType.player,
							new ErrorPlayException(message)
					);
					// Returning true marks the error as handled, so MediaPlayer does not follow it
					// with a call to the completion listener.
					return true;
				});

				mp.setOnCompletionListener(mpl -> listener.onPlaySoundCompleted(playingSound));

				// Starting here ties the start of playback to the end of the prepareAsync call in
				// play.
				mp.setOnPreparedListener(MediaPlayer::start);
			}
			return true;
		} catch (IllegalStateException e) {
			reportError(
					sound,
					PlaySoundErrorType.player,
					new ErrorPlayException("Initialising error", e)
			);
			return false;
		}
	}

	private String buildPlayErrorMessage(int what, int extra) {
		String strWhat = String.valueOf(what);
		// Known codes are replaced by a name and description; any other value keeps its number as
		// text.
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				strWhat = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK (The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.)";
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				strWhat = "MEDIA_ERROR_SERVER_DIED (Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.)";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				strWhat = "MEDIA_ERROR_UNKNOWN (Unspecified media player error)";
				break;
		}
		String strExtra = String.valueOf(extra);
		switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				strExtra = "MEDIA_ERROR_IO (File or network related operation errors.)";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				strExtra = "MEDIA_ERROR_MALFORMED (Bitstream is not conforming to the related coding standard or file spec.)";
				break;
			case MediaPlayer.MEDIA_ERROR_SYSTEM:
				strExtra = "MEDIA_ERROR_SYSTEM (Unspecified low-level system error. This value originated)";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				strExtra = "MEDIA_ERROR_TIMED_OUT (Some operation takes too long to complete, usually more than 3-5 seconds.)";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				strExtra = "MEDIA_ERROR_UNSUPPORTED (Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.)";
				break;
		}

		// Example: a known what with an unmapped extra of 0 gives "Playing error:
		// what=MEDIA_ERROR_UNKNOWN (...), extras=0".
		return String.format("Playing error: what=%s, extras=%s", strWhat, strExtra);
	}

	private boolean setMediaPlayerDataSource(NotificationSound sound) {
		String alarmSoundPath = sound.getCustomMediaFile(notificationLocalStore);
		// The stored custom file is used when its path is non-empty; if setting it throws, a
		// custom error is reported and the code falls through to the bundled raw resource, so the
		// listener can get an error even though playback still goes ahead.
		if (!TextUtils.isEmpty(alarmSoundPath)) {
			try {
				mp.setDataSource(context, Uri.parse(alarmSoundPath));
				return true;
			} catch (Exception e) {
				reportError(
						sound,
						PlaySoundErrorType.custom,
						new ErrorPlayException("Custom resource set failed: " + alarmSoundPath, e)
				);
			}
		}

		try {
			// Both the default path and the fallback resolve the sound's raw resource to a content
			// Uri; only a failure here makes the method return false.
			mp.setDataSource(context, AndroidUtils.getResourceContentUri(context, sound.getDefaultRawMediaResource()));
			return true;
		} catch (Exception e) {
			reportError(
					sound,
					PlaySoundErrorType.raw,
					new ErrorPlayException(
							"Default raw resource set failed: " + AndroidUtils.getResourceUri(context, sound.getDefaultRawMediaResource()),
							e
					)
			);
			return false;
		}
	}

	@Override
	public void stop() {
		// Only a playing player is stopped; a player that is idle or still preparing is left as it
		// is.
		if (isPlaying()) {
			mp.stop();
		}
	}

	@Override
	public boolean isPlaying() {
		return mp != null && mp.isPlaying();
	}

	@Override
	public void release() {
		if (mp != null) {
			stop();
			mp.release();
			// Clearing the field makes the next play build a fresh player with new callbacks, and
			// makes isPlaying return false.
			mp = null;
		}
	}

	/**
	 * Carries a message and an optional cause to the listener; this class creates it only for
	 * reporting and never throws it.
	 */
	private static final class ErrorPlayException extends RuntimeException {

		private ErrorPlayException(String message) {
			super(message);
		}

		private ErrorPlayException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
