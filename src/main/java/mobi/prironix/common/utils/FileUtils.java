/*
 * Reads, creates and writes JPEG image files in the app's external pictures directory. Both save
 * methods first get a uniquely named file from createTempFile and then let saveBitmap compress the
 * bitmap into it. Save failures are logged as non-fatal and returned as null. The decode and URI
 * helpers instead rethrow any failure wrapped in a RuntimeException. getResultUriForPhotoCapturer
 * returns a FileProvider content URI for a fresh, empty temp file.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.prironix.common.model.PrironixException;

import static mobi.prironix.common.utils.CrashlyticsUtils.logNonFatalException;
import static mobi.prironix.common.utils.LogUtils.LOGD;
import static mobi.prironix.common.utils.LogUtils.LOGI;
import static mobi.prironix.common.utils.LogUtils.makeLogTag;

public final class FileUtils
{
	private static final String TAG = makeLogTag(FileUtils.class);

	public static Bitmap getImageBitmap(@NonNull Context context, @NonNull Uri imageUri)
	{
		try
		{
			// Try-with-resources closes the stream once decoding ends, including when decoding
			// throws. BitmapFactory.decodeStream returns null for data it cannot decode, so
			// callers can get null without an exception.
			try (InputStream in = context.getContentResolver().openInputStream(imageUri))
			{
				return BitmapFactory.decodeStream(in);
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a missing or unreadable URI, reaches the caller as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	public static Uri getResultUriForPhotoCapturer(@NonNull Context context)
	{
		try
		{
			// The authority must match a FileProvider the app declares. Otherwise getUriForFile
			// throws, and that exception is rethrown unchecked.
			return FileProvider.getUriForFile(context, "mobi.prironix.driver.fileprovider", createTempFile(context));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static
	@Nullable
	File saveInternalDocument(@NonNull Context context, @NonNull Bitmap bitmap, int quality)
	{
		try
		{
			File tempFile = createTempFile(context);
			saveBitmap(tempFile, bitmap, quality);
			LOGI(TAG, "Saved internal document from bitmap");
			return tempFile;
		}
		catch (Exception ex)
		{
			// A null return is the only failure signal callers get. The cause goes to the
			// non-fatal crash log.
			logNonFatalException(new PrironixException("Can't save document bitmap: " + ex.getMessage(), ex));
			return null;
		}
	}

	public static
	@Nullable
	File saveInternalCarPhoto(@NonNull Context context, @NonNull Bitmap bitmap, int width, int height, int quality)
	{
		try
		{
			File tempFile = createTempFile(context);
			// extractThumbnail scales and center-crops the bitmap to exactly width by height
			// pixels.
			Bitmap thumbnail = resizeImage(bitmap, width, height);
			saveBitmap(tempFile, thumbnail, quality);
			// extractThumbnail can hand back the input bitmap itself. Only a distinct copy is
			// recycled, so the caller's bitmap stays usable.
			if (thumbnail != bitmap)
			{
				thumbnail.recycle();
			}
			LOGI(TAG, "Saved internal car photo from bitmap");
			return tempFile;
		}
		catch (Exception ex)
		{
			logNonFatalException(new PrironixException("Can't save Car photo bitmap: " + ex.getMessage(), ex));
			return null;
		}
	}

	private static Bitmap resizeImage(@NonNull Bitmap bitmap, int width, int height)
	{
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	@NonNull
	private static File createTempFile(@NonNull Context context) throws IOException
	{
		// Names look like "img" plus a generated number plus ".jpg". If getExternalFilesDir
		// returns null, File.createTempFile falls back to the system temp directory.
		return File.createTempFile("img", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	}

	private static void saveBitmap(@NonNull File tempFile, @NonNull Bitmap bitmap, int quality) throws IOException
	{
		try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile)))
		{
			// Quality is the JPEG quality that Bitmap.compress accepts, from 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			LOGD(TAG, "Successful saved to %s", tempFile.getAbsolutePath());
		}
	}

	private FileUtils()
	{
	}
}
