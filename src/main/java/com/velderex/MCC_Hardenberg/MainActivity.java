/*
 * Runs the app's main tabbed screen, where each of five tabs hosts its own activity started from
 * an intent. onCreate builds the tabs, onStart loads the application's data once, and onPostCreate
 * updates the database, but only on a fresh launch. A shared listener colours the selected tab
 * indicator green and the others black, and hides the soft keyboard on most tab switches. The Back
 * key asks for confirmation before the activity finishes.
 */
package com.velderex.MCC_Hardenberg;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import java.io.IOException;

public class MainActivity extends TabActivity
{
	/**
	 * Set in onCreate, and read by initializeTabs and the tab change listener, so it must be
	 * assigned before either of them runs.
	 */
	private TabHost _tabHost;
	private Intent _workingArrangementsIntent;
	private Intent _contactIntent;
	private Intent _newsIntent;
	private Intent _searchIntent;
	private Intent _settingsIntent;
	private Intent _assistentIntent;
	private Intent _infoIntent;

	/**
	 * Guards onStart so that application.loadData runs only on the first start of this activity
	 * instance, not each time it returns to the foreground.
	 */
	private boolean _dataLoaded = false;
	
	protected OnReloadUpdatePackageDataListener onReloadUpdatePackageDataListener;
	
	public static DetailsFragment detailsFragment;
	public static Handler _handler;
	
	
	/**
	 * Callback for refreshing after update package data is reloaded; NewsItemFragment implements
	 * it and registers itself with the application object.
	 */
	public interface OnReloadUpdatePackageDataListener
	{
		public void onReloadUpdatePackageDataListener();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		
		// If the layout has a fragment_container and state is being restored, the method returns
		// before the tab host is fetched and the tabs are built.
		if (findViewById(R.id.fragment_container) != null)
		{
			if (savedInstanceState != null)
				return;
		}
		_tabHost = getTabHost();
		initializeTabs("");		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();	

		// onStart runs on every start, after onCreate; the flag limits data loading to the first
		// time.
		if (!_dataLoaded)
		{
			WerkafsprakenApplication application = (WerkafsprakenApplication)this.getApplication();
			application.loadData();
			_dataLoaded = true;
		}
	}
	
	private void initializeTabs(String tabToSelectedTab)
	{
		// Clearing first means a repeated call rebuilds the tab set rather than appending
		// duplicates.
		_tabHost.clearAllTabs();
		_tabHost.clearDisappearingChildren();
		
		// Each tab gets a tag such as "tab_newsItem"; the change listener compares against these
		// tags to decide when to hide the keyboard.
		_workingArrangementsIntent = new Intent().setClass(this, TOCActivity.class);
		_workingArrangementsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		_tabHost.addTab(_tabHost.newTabSpec("tab_workingArrangement").setIndicator("Werkafspraken", getResources().getDrawable(R.drawable.stethoscope)).setContent(_workingArrangementsIntent));
		
		_contactIntent = new Intent().setClass(this, RemainderActivity.class);
		_tabHost.addTab(_tabHost.newTabSpec("tab_contact").setIndicator("Contact", getResources().getDrawable(R.drawable.contacts)).setContent(_contactIntent)); 
			
		_newsIntent = new Intent().setClass(this,NewsItemActivity.class);
		_tabHost.addTab(_tabHost.newTabSpec("tab_newsItem").setIndicator("Nieuws", getResources().getDrawable(R.drawable.news2x)).setContent(_newsIntent)); 
				
		_searchIntent = new Intent().setClass(this, SearchActivity.class);
		_tabHost.addTab(_tabHost.newTabSpec("tab_search").setIndicator("Zoeken", getResources().getDrawable(R.drawable.search2x)).setContent(_searchIntent)); 

		_settingsIntent = new Intent().setClass(this, SettingsActivity.class);
		_tabHost.addTab(_tabHost.newTabSpec("tab_settings").setIndicator("Instellingen", getResources().getDrawable(R.drawable.settings2x)).setContent(_settingsIntent)); 		

		// The listener is attached only after every tab exists, so it always has indicators to
		// repaint.
		tabHost().setOnTabChangedListener(MyOnTabChangeListener); 
		_tabHost.setCurrentTabByTag(tabToSelectedTab);
		
		// Uses the same colours as the change listener: every indicator is painted black, then
		// index 0 is marked green so the first tab looks selected at launch.
		for (int i = 0; i < _tabHost.getTabWidget().getChildCount(); i++) 
	    {
			_tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000"));
	    }
		 
		_tabHost.getTabWidget().setCurrentTab(0);
		_tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#5C8E12"));
	    
	}

	/**
	 * On each switch, repaints the indicators and, when the new tab's tag matches one of the
	 * checked tags, hides the keyboard so one opened on, say, the search tab does not cover the
	 * next tab.
	 */
	private TabHost.OnTabChangeListener MyOnTabChangeListener = new TabHost.OnTabChangeListener() 
	{
		@Override
	    public void onTabChanged(String tabId)
		{
			for (int i = 0; i < _tabHost.getTabWidget().getChildCount(); i++) 
		    {
				_tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000"));
		    }
			// getCurrentTab's index matches the widget child at the same index, because there is
			// one indicator per tab in the order the tabs were added.
			_tabHost.getTabWidget().getChildAt(_tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#5C8E12"));
			
			InputMethodManager imm;
			if (getTabHost().getCurrentTabTag().equals("tab_newsItem")) 
			{
			    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) 
			    {
			    	imm.hideSoftInputFromWindow(_tabHost.getApplicationWindowToken(), 0);
			    }
			}
			if (getTabHost().getCurrentTabTag().equals("tab_assistant")) 
			{
			    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) 
			    {
			        imm.hideSoftInputFromWindow(_tabHost.getApplicationWindowToken(), 0);
			    }
			}
			if (getTabHost().getCurrentTabTag().equals("tab_workingArrangement")) 
			{
			    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) 
			    {
			        imm.hideSoftInputFromWindow(_tabHost.getApplicationWindowToken(), 0);
			    }
			}
			if (getTabHost().getCurrentTabTag().equals("tab_search")) 
			{
			    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) 
			    {
			        imm.hideSoftInputFromWindow(_tabHost.getApplicationWindowToken(), 0);
			    }
			}					
			if (getTabHost().getCurrentTabTag().equals("tab_contact")) 
			{
			    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) 
			    {
			        imm.hideSoftInputFromWindow(_tabHost.getApplicationWindowToken(), 0);
			    }
			}
		}
	};
	
	public TabHost tabHost()
	{
		return _tabHost;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// A null bundle means a fresh creation, so a restore after a configuration change does not
		// repeat the database update; an IOException becomes an Error that ends the app.
		if (savedInstanceState == null)
		{
			WerkafsprakenApplication application = (WerkafsprakenApplication)getApplication();
			try
			{
				application.getDatabaseHelper().UpdateDatabase(MainActivity.this);
			}
			catch (IOException e)
			{
				throw new Error("Unable to create database");
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed by returning true, so the activity stays open while the dialog shows;
		// Yes finishes it, and No, with a null listener, only dismisses the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this)
			.setMessage(R.string.close_text)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog,int which)
				{
					MainActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.button_no, null)
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
