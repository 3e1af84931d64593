/*
 * Hosts the news tab on top of FragmentNavigationActivity's fragment stack, which lives in
 * master_frame_layout. On extra-large screens a DetailsFragment sits in detail_frame_layout and
 * selected items are shown there; elsewhere, details are pushed over the list. The Back key steps
 * a details web view back from an image, pops the fragment stack, or asks before closing, in that
 * order of preference.
 */
package com.velderex.MCC_Hardenberg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import utils.FragmentNavigationActivity;

public class NewsItemActivity extends FragmentNavigationActivity implements NewsItemFragment.OnNewsItemSelectedListener  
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
	
		// Only a fresh start builds the initial fragments; after a restore the fragment manager
		// brings back the ones it had.
		if (savedInstateState == null) 
			this.createFragment();
	}
	
	/**
	 * Resets the base class's initialFragmentAdded flag and fragmentTags list, then pushes the
	 * news list with flag false, so the list becomes the only entry in the stack.
	 */
	public void createFragment()
	{
		initialFragmentAdded = false;
		fragmentTags.clear();

		Fragment fragment = new NewsItemFragment();
		super.pushFragment(fragment, false, "newsItemFragment");
		// In two-pane mode an empty DetailsFragment fills the detail pane, so later selections can
		// update it through setObject.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
		{
			DetailsFragment newFragment = new DetailsFragment();
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.detail_frame_layout, newFragment);
			transaction.commit();
		}
	}

	@Override
	public int getFragmentContainerId()
	{
		return R.id.master_frame_layout;
	}
	
	/**
	 * Two-pane mode reuses the fragment already in detail_frame_layout and hands it the object;
	 * otherwise the new DetailsFragment is pushed under the tag "detailsFragment".
	 */
	public void onNewsItemSelectedListener(Object object)
	{
		DetailsFragment detailsFragment = new DetailsFragment(object);
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
		{
			DetailsFragment fragment = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);
			fragment.setObject(object);
		}
		else
			super.pushFragment(detailsFragment, true, "detailsFragment");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		boolean value = true;

		// Null when no details web view is currently inflated, which sends the key to the plain
		// Back branch below.
		WebView detailsWebView = (WebView)findViewById(R.id.detail_object_fragment);

		if (detailsWebView != null && keyCode == KeyEvent.KEYCODE_BACK && detailsWebView.canGoBack())
		{
			if (detailsWebView.getUrl().toLowerCase().endsWith("jpg") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".jpeg") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".png") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".gif") || 
				detailsWebView.getUrl().toLowerCase().endsWith(".bmp"))
				detailsWebView.goBack();
			else
			{
				// More than one tag means a fragment sits above the root list, so the base class
				// pops it; at the root, the close dialog is shown instead.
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
		// True marks the key as handled, including when only the dialog was shown.
		return value;
	}
}
