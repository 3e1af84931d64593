/*
 * Hosts the contact tab, with RemainderFragment as the root of FragmentNavigationActivity's stack
 * in master_frame_layout. Back handling matches the news tab: an image in a details web view goes
 * back, a deeper stack is popped, and at the root a dialog asks before closing.
 */
package com.velderex.MCC_Hardenberg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import utils.FragmentNavigationActivity;

public class RemainderActivity extends FragmentNavigationActivity implements ContactsFragment.OnContactListener
{
	private FrameLayout _masterFrameLayout;
	private FrameLayout _detailFrameLayout;

	@Override
	public void onCreate(Bundle savedInstateState)
	{
		super.onCreate(savedInstateState);
		setContentView(R.layout.sub_activity);

		// Find fragment containers
		_masterFrameLayout = (FrameLayout) findViewById(R.id.master_frame_layout);

		// If we have a detail frame layout, we have a two-panel layout.
		// This happens on extra large screens
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
			_detailFrameLayout = (FrameLayout) findViewById(R.id.detail_frame_layout);
		
		// Fresh starts only; after a restore the fragment manager already holds the fragments.
		if (savedInstateState == null)
			createFragment();
	}

	/**
	 * Clears the base class's stack tracking and pushes RemainderFragment as the sole root; on
	 * extra-large screens the detail pane is filled by RemainderFragment.onBecomeActiveFragment,
	 * not here.
	 */
	public void createFragment()
	{
		initialFragmentAdded = false;
		fragmentTags.clear();

		Fragment fragment = new RemainderFragment();
		super.pushFragment(fragment, false, "remainderFragment");
	}
	
	@Override
	public int getFragmentContainerId()
	{
		return R.id.master_frame_layout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean value = true;

		// Null unless a details web view is inflated.
		WebView detailsWebView = (WebView)findViewById(R.id.detail_object_fragment);

		if (detailsWebView != null && keyCode == KeyEvent.KEYCODE_BACK && detailsWebView.canGoBack())
		{
			// A URL such as ".../foto.jpeg" lowercased ends in ".jpeg", so the web view steps back
			// rather than popping a fragment.
			if (detailsWebView.getUrl().toLowerCase().endsWith("jpg") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".jpeg") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".png") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".gif") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".bmp"))
				detailsWebView.goBack();
			else
			{
				if (this.fragmentTags.size() > 1)
					value = super.onKeyDown(keyCode, event);
				else
				{	
					new AlertDialog.Builder(this)
					.setMessage(R.string.close_text)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
					{	
						public void onClick(DialogInterface dialog,int which)
						{
							finish();
						}
					})
					.setNegativeButton(R.string.button_no, null)
					.show();	
				}
			}
		}
		else 
            if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// One tag means only the root fragment remains, so Back offers to close instead of
				// popping.
				if (this.fragmentTags.size() > 1)
					value = super.onKeyDown(keyCode, event);
				else
				{	
					new AlertDialog.Builder(this)
					.setMessage(R.string.close_text)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
					{	
						public void onClick(DialogInterface dialog,int which)
						{
							finish();
						}
					})
					.setNegativeButton(R.string.button_no, null)
					.show();
				}
			}
			else
				value = super.onKeyDown(keyCode, event);
		// True tells Android the key was handled.
		return value;
	}

	/**
	 * Required by ContactsFragment.OnContactListener; the empty body means a contact selection
	 * triggers nothing in this activity.
	 */
	public void onContactListener(Object object)
	{
	}
}
