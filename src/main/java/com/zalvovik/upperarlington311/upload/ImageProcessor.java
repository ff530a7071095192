package com.zalvovik.upperarlington311.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns photos upright by their EXIF orientation, makes the JPEG thumbnails shown on the
 * request form and copies picked images into files of the app.
 */
public class ImageProcessor {

	/**
	 * Degrees (0, 90, 180 or 270) the image must be turned clockwise to stand upright; 0 when the
	 * file has no orientation or cannot be read.
	 */
	public static int getCameraPhotoOrientation(Context context, String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The bitmap turned by the orientation of the file at imagePath; the same bitmap when no turn
	 * is needed.
	 */
	public static Bitmap rotateImage(String imagePath, Bitmap bitmap) {
		int orientation = getCameraPhotoOrientation(null, imagePath);
		if (orientation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * JPEG bytes of the upright image scaled to fit a size x size square (never enlarged); null
	 * when the file cannot be decoded.
	 */
	public static byte[] thumbnail(String imagePath, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// decode at the largest power-of-two reduction that still covers the size
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		Bitmap upright = rotateImage(imagePath, scaled);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		upright.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}

	/**
	 * Copies the image behind a content URI into a file of the app, since such a URI need not
	 * have a path.
	 */
	public static void copy(Context context, Uri uri, File to) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		try (InputStream source = in; OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = source.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
	}
}
