/*
 * Hosts LastMessageFragment under an action bar with the title for message history, a hidden
 * "more" menu and an up arrow. Both the home view and any options item finish the activity.
 */
package com.quaroro.client.ui.lastmessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.quaroro.client.AppActivity;
import com.quaroro.client.R;

public class LastMessageActivity extends AppActivity {
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every menu item finishes the activity, not only home.
		this.finish();
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_message);	
		
		getActionBarSetMenuMoreVisibility(View.INVISIBLE);
		getActionBarSetMenuTitle(getString(R.string.messagehistory_activity_title));
		getActionBarSetDisplayHomeAsUpEnabled(true);
		getActionBarGetDisplayHome().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LastMessageActivity.this.finish();
			}
		});
		
		switchContent(new LastMessageFragment(), null);
	}
	
	/**
	 * The fragment replaces the content of mt_content without a back-stack entry, so Back leaves
	 * the activity.
	 */
	public void switchContent(Fragment fragment, String URL) {
		getSupportFragmentManager().beginTransaction().replace(R.id.mt_content, fragment).commit();
	}
}
