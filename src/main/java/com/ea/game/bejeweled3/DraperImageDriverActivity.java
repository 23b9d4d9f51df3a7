/*
 * Shows an image fetched from the "asset" URL as a button, opens the "action" URI when tapped and
 * POSTs to the "click" URL, then closes. The four strings arrive as intent extras. SetupTask loads
 * the image in the background and HttpPostTask sends the click, and each of them finishes this
 * activity when it completes or fails.
 */
package com.ea.game.bejeweled3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

// Shows a static image ad with a close button
public class DraperImageDriverActivity extends Activity 
{
    private static final String TAG = "DraperImageDriverActivity";

	ImageButton imageButton;
	Button closeButton;

	String mAsset;
	String mAction;
	String mClick;
	String mClose;

	/**
	 * Looks up a resource by name in this app's package; getIdentifier gives 0 for an unknown
	 * name, and -1 comes back only if the lookup throws.
	 */
	public int GetResourceId(String id, String type)
	{
		try
		{
			return getResources().getIdentifier(id, type, getPackageName());
		}
		catch(Exception e)
		{
			// id not found
		}
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(GetResourceId("drape_image_layout", "layout"));

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		mAsset = extras.getString("asset");
		mAction = extras.getString("action");
		mClick = extras.getString("click");
		mClose = extras.getString("close");

		System.out.println(TAG + "inAsset: " + mAsset + "| inAction:" + mAction + "| clickAction:" + mClick + "| closeAction:" + mClose);

		imageButton = (ImageButton)findViewById(GetResourceId("imageButton", "id"));
		if (imageButton != null)
		{
			imageButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent iActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAction));
					startActivity(iActionIntent);
					// Try a remote HTTP POST to notify click
					new HttpPostTask(DraperImageDriverActivity.this).execute(mClick);
				}
			});
		}

		closeButton = (Button)findViewById(GetResourceId("closeButton", "id"));
		if (closeButton != null)
		{
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		}

		// Without an image button there is nothing to show or tap, so the activity closes at once.
		if (imageButton != null)
		{
			new SetupTask(this, imageButton).execute(mAsset);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
