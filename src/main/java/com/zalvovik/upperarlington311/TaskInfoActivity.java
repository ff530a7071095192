package com.zalvovik.upperarlington311;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a task that is information only (no request is filed): its description (extra task_desc)
 * and its text (extra task_footer_text), as CustomAdapter puts them.
 */
public class TaskInfoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_info);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF886B25));
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView txtTaskDesc = (TextView) findViewById(R.id.txtTaskDesc);
		TextView txtTaskFooterText = (TextView) findViewById(R.id.txtTaskFooterText);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/CenturyGothic.ttf");
		txtTaskDesc.setTypeface(font, Typeface.BOLD);
		txtTaskFooterText.setTypeface(font);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			txtTaskDesc.setText(extras.getString("task_desc"));
			txtTaskFooterText.setText(extras.getString("task_footer_text"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
