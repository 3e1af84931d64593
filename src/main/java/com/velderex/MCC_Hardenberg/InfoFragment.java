/*
 * Reuses the details page's layout and title, then points its web view at the contact page stored
 * under the app's files directory, the same way other details pages load theirs.
 */
package com.velderex.MCC_Hardenberg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The contact information page: html/contact.html of the content package, shown like any other
 * details page.
 */
public class InfoFragment extends DetailsFragment
{
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(layoutInflater, container, savedInstanceState);
		setTitle("Contact");
		_webView.loadUrl("file:///" + getActivity().getApplicationContext().getFilesDir() + "/html/contact.html");
		return view;
	}
}
