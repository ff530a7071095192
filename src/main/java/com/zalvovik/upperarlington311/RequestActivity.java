package com.zalvovik.upperarlington311;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvovik.upperarlington311.fragments.hwListFragment;
import com.zalvovik.upperarlington311.fragments.hwServiceTypeFragment;

/**
 * Hosts the list screens in R.id.container. Without extras it shows the service types; with a
 * service type (service_type_id, _code, _desc) or a dashboard_mode (COMPLETED, ONLINE, DIRECTORY)
 * it shows hwListFragment, which reads the same extras.
 */
public class RequestActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_activity);

		// the titles of the menu tiles that open this screen
		String sTitle = MainMenu_A.gridViewStrings[0];
		Fragment fragment = new hwServiceTypeFragment();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String sDashboardMode = extras.getString("dashboard_mode");
			if (extras.getString("service_type_id") != null) {
				sTitle = extras.getString("service_type_desc");
				fragment = new hwListFragment();
			} else if (sDashboardMode != null) {
				if ("COMPLETED".equals(sDashboardMode)) {
					sTitle = MainMenu_A.gridViewStrings[1];
				} else if ("ONLINE".equals(sDashboardMode)) {
					sTitle = MainMenu_A.gridViewStrings[3];
				} else if ("DIRECTORY".equals(sDashboardMode)) {
					sTitle = MainMenu_A.gridViewStrings[4];
				}
				fragment = new hwListFragment();
			}
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF886B25));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(sTitle);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// after a re-creation the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment)
					.commit();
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
