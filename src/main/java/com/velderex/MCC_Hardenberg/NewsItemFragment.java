/*
 * Shows the news list in the news tab. Each onStart builds a fresh CustomAdapter from the
 * application's data lists and switches it to the NewsItems display mode. The fragment registers
 * with the application for reload notifications in onCreateView and unregisters in onDestroyView;
 * a reload reruns onStart to rebuild the list. A click shows the row's object either in the detail
 * pane or in a pushed DetailsFragment.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import utils.FragmentNavigationActivity;

public class NewsItemFragment extends ListFragment implements MainActivity.OnReloadUpdatePackageDataListener
{
	CustomAdapter _adapter;
	private View _view;
	
	private OnNewsItemSelectedListener _callBack;
	
	public interface OnNewsItemSelectedListener
	{
		public void onNewsItemSelectedListener(Object o);
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = layoutInflater.inflate( R.layout.news_fragment_item, null);
	
		WerkafsprakenApplication application = (WerkafsprakenApplication) getActivity().getApplication();
		// Paired with the unregister call in onDestroyView, so the application stops notifying
		// once this view is gone.
		application.registerOnReloadUpdatePackageDataListener(this);
				
		TextView titleTxt = (TextView) _view.findViewById( R.id.titleTextApplication );
		// Both branches set 22, so the size is the same on every screen.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
			titleTxt.setTextSize(22);
		else titleTxt.setTextSize(22);
		
		return _view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		WerkafsprakenApplication application = (WerkafsprakenApplication)getActivity().getApplication();		
		// A new adapter on each start picks up whatever lists the application holds at that
		// moment.
		_adapter = new CustomAdapter(getActivity(), application.getCategories(), null, application.getProtocols(), application.getNewsItems(),  application.getAssistant());
		
		ListView listView = getListView();
		listView.setAdapter(_adapter);
		
		_adapter.setDisplayMode(CustomAdapter.DisplayMode.NewsItems);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
	    super.onAttach(activity);
	    try 
	    {
	        // The host activity must implement the interface; otherwise the cast failure is
	        // rethrown with a descriptive message.
	        _callBack = (OnNewsItemSelectedListener) activity;
	    } 
	    catch (ClassCastException e) 
	    {
	        throw new ClassCastException(activity.toString()+ " must implement OnHeadlineSelectedListener");
	    }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// getRow maps the clicked list position to its data object.
		Object obj = _adapter.getRow(position);
		
		DetailsFragment detailsFragment;
		// In two-pane mode the existing detail fragment is updated and the adapter records the
		// selection; in single-pane mode a new DetailsFragment is pushed on the host's stack.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
		{
			detailsFragment = (DetailsFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);
			detailsFragment.setObject(obj);
			_adapter.setSelectedObject(obj);
		}
		else
		{
			detailsFragment = new DetailsFragment(obj);
			((FragmentNavigationActivity)getActivity()).pushFragment(detailsFragment, true, "detailsFragment");
		}
		
		// The news title is applied only when the object is a NewsItems and the adapter is still
		// in NewsItems mode.
		if (obj instanceof NewsItems)
		{
			if (_adapter.getDisplayMode() == CustomAdapter.DisplayMode.NewsItems)
			{
			  detailsFragment.setTitle(getString(R.string.news));
			}
		}
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		WerkafsprakenApplication application = (WerkafsprakenApplication) getActivity().getApplication();
		application.unregisterOnReloadUpdatePackageDataListener(this);
	}

	public void onReloadUpdatePackageDataListener()
	{
		// Calls onStart directly to rebuild the adapter; this does not go through the fragment
		// lifecycle.
		this.onStart();
	}
}
