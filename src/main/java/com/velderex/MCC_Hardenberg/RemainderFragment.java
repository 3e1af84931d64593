/*
 * Shows the contact tab's menu, with two tappable rows whose screens are pushed through the host
 * FragmentNavigationActivity. The contact row opens InfoFragment and is wired only on screens that
 * are not extra-large; the smoelenboek row opens ContactsFragment on every screen size. On
 * extra-large screens, becoming the active fragment puts an InfoFragment in the detail pane
 * instead.
 */
package com.velderex.MCC_Hardenberg;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.FragmentNavigationActivity;

public class RemainderFragment extends Fragment implements FragmentNavigationActivity.FragmentNavigationFragment
{
	private View _view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = inflater.inflate( R.layout.remainder_fragment, null);
				
		TextView titleTxt = (TextView) _view.findViewById( R.id.titleTextApplication );
		titleTxt.setTextSize(22);
		
		// The contact row gets a listener only below the extra-large size, because on extra-large
		// screens onBecomeActiveFragment already shows InfoFragment in the detail pane.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) <= 0)
		{
			LinearLayout contactTxt = (LinearLayout)_view.findViewById(R.id.contact);
			contactTxt.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if (v != null) 
					{
						FragmentManager fragmentManager =  getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
											
						Fragment fragment = new InfoFragment();
						((FragmentNavigationActivity)getActivity()).pushFragment(fragment, true);
						fragmentTransaction.commit();
					}
				}
			});
		}
			
		LinearLayout smoelenboekTxt = (LinearLayout)_view.findViewById(R.id.smoelenboek);
		smoelenboekTxt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (v != null) 
				{
					FragmentManager fragmentManager =  getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	
					ContactsFragment contactsFragment = new ContactsFragment();
						
					// Both branches make the same pushFragment call, so ContactsFragment is pushed
					// onto the master stack whatever the screen size.
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
						((FragmentNavigationActivity)getActivity()).pushFragment(contactsFragment, true);
					else
						((FragmentNavigationActivity)getActivity()).pushFragment(contactsFragment, true);
					fragmentTransaction.commit();
				}
			}
		});
		
		return _view;
	}	
		
	/**
	 * Called through the FragmentNavigationFragment interface; on extra-large screens it replaces
	 * the detail pane's content with a new InfoFragment.
	 */
	public void onBecomeActiveFragment()
	{
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
		{
			InfoFragment infoFragment = new InfoFragment();

			FragmentManager fragmentManager =  getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.detail_frame_layout, infoFragment);
			transaction.commit();
		}
	}
}
