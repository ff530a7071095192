package com.zalvovik.upperarlington311.upload;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.tasks.TaskGetImages;
import com.zalvovik.upperarlington311.tasks.UploadPhotoTask;
import com.zalvovik.upperarlington311.util.RestClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adds a photo to a request: extras "wosoid" (the request's record id) and "module". The photo
 * comes from the gallery or the camera and goes up with UploadPhotoTask; the server's answer is
 * shown, and the photos the request already has are listed through TaskGetImages.
 */
public class UploadActivity extends AppCompatActivity {

	private static final int REQUEST_CAMERA_PERMISSION = 123;

	private String sWosoid, sModule, sCameraPath;
	private TextView txtUploadResult, txtUploadImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Add a Photo");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sWosoid = extras.getString("wosoid");
			sModule = extras.getString("module");
		}
		if (savedInstanceState != null) {
			sCameraPath = savedInstanceState.getString("sCameraPath");
		}

		txtUploadResult = (TextView) findViewById(R.id.txtUploadResult);
		txtUploadImages = (TextView) findViewById(R.id.txtUploadImages);

		((Button) findViewById(R.id.btnUploadGallery)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, RestClient.UPLOAD_FROM_GALLERY);
			}
		});
		((Button) findViewById(R.id.btnUploadCamera)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				} else {
					takePicture();
				}
			}
		});

		loadImages();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sCameraPath", sCameraPath);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		}
	}

	/**
	 * The camera writes into a new file under the app's "images" folder, handed over through the
	 * FileProvider.
	 */
	private void takePicture() {
		try {
			File photo = newImageFile();
			Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".profileimage.fileprovider", photo);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sCameraPath = photo.getAbsolutePath();
			startActivityForResult(takePictureIntent, RestClient.UPLOAD_FROM_CAMERA);
		} catch (IOException | ActivityNotFoundException e) {
			Toast.makeText(this, "The camera could not be opened on this device.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, getString(R.string.noGalleryToast), Toast.LENGTH_LONG).show();
		} else if (requestCode == RestClient.UPLOAD_FROM_CAMERA && sCameraPath != null) {
			uploadPhoto(sCameraPath);
		} else if (requestCode == RestClient.UPLOAD_FROM_GALLERY && data != null && data.getData() != null) {
			try {
				File photo = newImageFile();
				ImageProcessor.copy(this, data.getData(), photo);
				uploadPhoto(photo.getAbsolutePath());
			} catch (IOException e) {
				Toast.makeText(this, getString(R.string.errorMessageFileNotFound), Toast.LENGTH_LONG).show();
			}
		}
	}

	private File newImageFile() throws IOException {
		File dir = getExternalFilesDir("images");
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			throw new IOException("no folder for images");
		}
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(dir, "IMG_" + sModule + sWosoid + "_" + timestamp + ".jpg");
	}

	private void uploadPhoto(String path) {
		txtUploadResult.setText("Uploading photo...");
		UploadPhotoTask uploadTask = new UploadPhotoTask(this, path, new File(path).getName(), sModule, sWosoid);
		uploadTask.setOnSelectedListener(new UploadPhotoTask.OnUploadPhotoCompleted1() {
			@Override
			public void OnUploadPhotoCompleted1(String result) {
				String message = result == null || "".equals(result.trim()) ? getString(R.string.image_failed) : result.trim();
				txtUploadResult.setText(message);
				Toast.makeText(UploadActivity.this, message, Toast.LENGTH_LONG).show();
				loadImages();
			}
		});
		uploadTask.execute();
	}

	/**
	 * Lists the file names of the request's photos; an empty or failed answer says there are none.
	 */
	private void loadImages() {
		new TaskGetImages(this, sWosoid, sModule) {
			@Override
			protected void onPostExecute(String results) {
				StringBuilder names = new StringBuilder();
				try {
					JSONArray images = new JSONArray(results);
					for (int i = 0; i < images.length(); i++) {
						names.append("\n").append(images.getJSONObject(i).optString("file_name"));
					}
				} catch (JSONException e) {
					// no photos to list
				}
				txtUploadImages.setText(names.length() == 0 ? "No photos for this request yet."
						: "Photos of this request:" + names);
			}
		}.execute();
	}
}
