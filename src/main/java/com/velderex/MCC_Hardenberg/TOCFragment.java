/*
 * Shows the table of contents as a list built from the application's loaded categories, protocols,
 * news items and assistants, with a segmented control that switches between categorized, A–Z and
 * guideline views. onCreateView inflates the layout and registers a local "UpdateLoginStatus"
 * receiver and a reload listener with the application. onStart then builds a fresh adapter and
 * wires the radio group, so it needs the view to exist first. Guidelines come from the server
 * through loadGuidelines while the application reports a login. updateLoginStatus refetches them,
 * or on logout clears them and the detail view. Tapping a row toggles a category, opens the login
 * screen, opens a PDF copy, or shows the item in a DetailsFragment, which sits beside the list on
 * extra-large screens and is pushed on smaller ones.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented.SegmentedRadioGroup;

import utils.FragmentNavigationActivity;

public class TOCFragment extends ListFragment implements MainActivity.OnReloadUpdatePackageDataListener
{

    /**
     * Replaced by a new CustomAdapter on each onStart; the callbacks and receivers read this field
     * when they run, so they act on whichever adapter was built last.
     */
    CustomAdapter _adapter;
    /**
     * Set in onAttach to the hosting activity.
     */
    private OnTocSelectedListener _callBack;
    private BroadcastReceiver _loginBroadcastReceiver;
    /**
     * Its checked button decides the adapter's display mode and whether guidelines are fetched.
     */
    private SegmentedRadioGroup _displayTypeRadioGroup;
    /**
     * Kept so onStart can find the segmented control inside the inflated layout.
     */
    private View _view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is created again when a pushed fragment is popped; the receiver of the
        // previous view goes, so that one receiver is left for onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_loginBroadcastReceiver);

        /* Define login broadcast receiver */
        _loginBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                updateLoginStatus();
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance
                (getActivity());
        /* Register login status receiver */
        localBroadcastManager.registerReceiver(_loginBroadcastReceiver, new IntentFilter
                ("UpdateLoginStatus"));


        // Inflated with a null parent, so the layout's root is returned as the fragment's view
        // without being attached here.
        _view = inflater.inflate(R.layout.toc_fragment, null);

        ((WerkafsprakenApplication) getActivity().getApplication())
                .registerOnReloadUpdatePackageDataListener(this);

        return _view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        WerkafsprakenApplication app = ((WerkafsprakenApplication) getActivity()
                .getApplication());


        // Built from the lists the application holds at this moment, so after a reload followed by
        // this call the rows show the new data.
        _adapter = new CustomAdapter(getActivity(),
                app.getCategories(),
                null,
                app.getProtocols(),
                app.getNewsItems(),
                app.getAssistant());


        ListView listView = getListView();
        listView.setAdapter(_adapter);



        _displayTypeRadioGroup = (SegmentedRadioGroup) _view.findViewById(R.id.segmentText);
        RadioGroup.OnCheckedChangeListener radioGroupCheckedChangeListener = new RadioGroup
                .OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                // The first two buttons only switch the adapter's mode; neither makes a network
                // request.
                if (checkedId == R.id.button_one)
                {
                    _adapter.setDisplayMode(CustomAdapter.DisplayMode.Categorized);
                }
                else if (checkedId == R.id.button_two)
                {
                    _adapter.setDisplayMode(CustomAdapter.DisplayMode.Alphabetized);
                }
                else if (checkedId == R.id.button_three)
                {
                    // Logged in, guidelines are fetched each time this button is chosen; logged
                    // out, the login screen opens instead. In both cases the adapter switches to
                    // Guidelines at once, before any response arrives.
                    if (((WerkafsprakenApplication) getActivity().getApplication())
                            .userIsAuthenticated())
                    {
                        loadGuidelines();
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                        // A later login reaches this fragment through updateLoginStatus, which
                        // both the UpdateLoginStatus broadcast and onResume call.
                        startActivityForResult(intent, 0);
                    }
                    _adapter.setDisplayMode(CustomAdapter.DisplayMode.Guidelines);
                }
            }
        };
        _displayTypeRadioGroup.setOnCheckedChangeListener(radioGroupCheckedChangeListener);
        // Calling the listener once by hand makes the new adapter's mode match the button already
        // checked. Setting a listener does not fire it for the current state. Logged out, the
        // guidelines only show their login row: the login screen opens when the user asks.
        if (_displayTypeRadioGroup.getCheckedRadioButtonId() == R.id.button_three && !app.userIsAuthenticated())
            _adapter.setDisplayMode(CustomAdapter.DisplayMode.Guidelines);
        else
            radioGroupCheckedChangeListener.onCheckedChanged(_displayTypeRadioGroup,
                    _displayTypeRadioGroup.getCheckedRadioButtonId());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rechecks login on every return to the screen; when logged in with button_three checked,
        // this starts a guidelines fetch.
        updateLoginStatus();

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast makes the host's type a precondition: an activity that doesn't implement
            // OnTocSelectedListener fails here with a ClassCastException that carries the
            // activity's text.
            _callBack = (OnTocSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Rows are of mixed kinds (Category headers, the "login" marker string, Protocol,
        // Guideline and others), and each branch below handles one kind.
        Object row = _adapter.getRow(position);
        if (row instanceof Category)
        {
            Category category = (Category) row;
            // A category is never opened as a detail; flipping the flag and notifying the adapter
            // only redraws the list.
            category.expanded = !category.expanded;
            _adapter.notifyDataSetChanged();
        }
        else if (row == "login")
        {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            // Opens LoginActivity the same way as choosing the guidelines button while logged out.
            startActivityForResult(intent, 0);
        }
        else
        {
            DetailsFragment detailsFragment = null;
            // The size bits of screenLayout are small 1, normal 2, large 3 and xlarge 4, so
            // masking with SCREENLAYOUT_SIZE_XLARGE (4) is nonzero only for xlarge: large gives 3
            // & 4 = 0 and xlarge gives 4 & 4 = 4.
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
            {
                // In the two-pane layout the detail pane already exists in the activity and is
                // reused through setObject.
                detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R
                        .id.detail_frame_layout);
                if (row instanceof Protocol && ((Protocol) row).getType().equals("file"))
                {
                    ((WerkafsprakenApplication) getActivity().getApplication()).loadPDF("file:///"
                            + getActivity().getApplicationContext().getFilesDir() + "/html/" + ((Protocol) row).getFile());
                }
                else
                {
                    detailsFragment.setObject(row);
                }
                // The selection is remembered only in the two-pane layout, where list and detail
                // are visible together.
                _adapter.setSelectedObject(row);
            }
            else
            {
                if (row instanceof  Protocol && ((Protocol) row).getType().equals("file"))
                {
                    ((WerkafsprakenApplication) getActivity().getApplication()).loadPDF("file:///"
                            + getActivity().getApplicationContext().getFilesDir() + "/html/" + ((Protocol) row).getFile());
                }
                else
                {
                    // On smaller screens the row goes into a new DetailsFragment through its
                    // constructor, and the fragment is pushed under the tag "detailsFragment".
                    detailsFragment = new DetailsFragment(row);
                    ((FragmentNavigationActivity) getActivity()).pushFragment(detailsFragment, true, "detailsFragment");
                }
            }

            //if row is not a file use category title
            //set title to fragment
            if(row instanceof Protocol &&  _adapter.getDisplayMode() == CustomAdapter.DisplayMode.Categorized)
            {
                //traverse backwards to find the category of this row

                for(int i = position-1; i >=0; i--)
                {
                    // Walks up from the tapped row to the nearest Category above it, which in
                    // categorized mode is the heading the protocol sits under. For rows [Category
                    // A, P1, P2], tapping P2 at position 2 checks P1 at 1, then takes A at 0 for
                    // the title.
                    Object obj = _adapter.getRow(i);
                    if(obj instanceof Category)
                    {
                        if(((Protocol) row).getType().equals("file"))
                        {
                            // files open in an external viewer, no title to set
                        }
                        else {
                            detailsFragment.setTitle(((Category) obj).getTitle());
                        }
                        break;
                    }
                }
            }
            // In A–Z mode a non-file protocol has no category heading above it, so it takes the
            // A–Z segment label as its title.
            if(row instanceof Protocol && _adapter.getDisplayMode() == CustomAdapter.DisplayMode.Alphabetized)
            {
                if(!((Protocol) row).getType().equals("file"))
                    detailsFragment.setTitle(getString(R.string.segment_a_z));
            }
            // Guideline rows likewise take the label of the segment they were tapped in.
            if(row instanceof Guideline && _adapter.getDisplayMode() == CustomAdapter.DisplayMode.Guidelines)
            {
                detailsFragment.setTitle(getString(R.string.segment_guidelines));
            }
            if(row instanceof Guideline && _adapter.getDisplayMode() == CustomAdapter.DisplayMode.Alphabetized)
            {
                detailsFragment.setTitle(getString(R.string.segment_a_z));
            }
        }
    }


    @Override
    public void onDestroyView()
    {
        // Only the reload listener goes here; the login receiver lives from onCreateView until
        // onDestroy or the next onCreateView.
        super.onDestroyView();
        ((WerkafsprakenApplication) getActivity().getApplication())
                .unregisterOnReloadUpdatePackageDataListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the receiver registered last in onCreateView; earlier ones were already removed
        // there.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(_loginBroadcastReceiver);
    }

    @Override
    public void onReloadUpdatePackageDataListener()
    {
        // This reruns onStart: the adapter is rebuilt from reloaded data and the radio listener
        // fires again. In Guidelines mode that means a new fetch when logged in.
        onStart();
    }

    public void loadGuidelines()
    {
        // The timeout is set to 2 * 60 * 1000 = 120000 before each guidelines request.
        ApiClient.setTimeout(2 * 60 * 1000);

        // The request runs asynchronously; the callbacks below run when it ends and decide the
        // list contents.
        ApiClient.get("guidelines.json", new JsonHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json)
            {
                // An answer that comes after the user left the screen is dropped
                if (getActivity() == null)
                    return;
                if (json != null)
                {
                    try
                    {
                        // There are three outcomes. "ok" replaces the adapter's guideline list.
                        // "not authenticated" marks the user logged out, and the UpdateLoginStatus
                        // broadcast that this sends makes updateLoginStatus clear the guidelines;
                        // the login screen then opens. Any other status leaves the list as it was.
                        // A missing "status" or "guidelines" key throws and is only logged.
                        String status = json.getString("status");
                        if (status.equals("ok"))
                        {
                            ArrayList<Guideline> guidelineArrayList = new ArrayList<Guideline>();
                            JSONArray guidelines = json.getJSONArray("guidelines");
                            for (int i = 0; i < guidelines.length(); i++)
                            {
                                // A malformed entry is logged and skipped, so the rest still load:
                                // three entries with the second invalid give a list of two.
                                try
                                {
                                    JSONObject jsonGuideline = guidelines.getJSONObject(i);
                                    Guideline guideline
                                            = new Guideline(jsonGuideline);
                                    guidelineArrayList.add(guideline);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    Log.e("Error loading Attribute", "error error "
                                            + e.getMessage());
                                }
                            }
                            // Replaces the whole list, so a refetch never piles up entries; the
                            // notify below makes the list show it.
                            _adapter._guidelineses = guidelineArrayList;
                        }
                        else if (status.equals("not authenticated"))
                        {
                            ((WerkafsprakenApplication) getActivity().getApplication()).setUserIsAuthenticated(false);
                            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                            startActivityForResult(intent, 0);
                        }

                    }
                    catch (JSONException e)
                    {
                        Log.e("mdl", "Error while loading guidelines from JSON: " + e.getMessage());
                        e.printStackTrace();
                    }

                }
                // This notify runs for every outcome on the screen, including a null body.
                _adapter.notifyDataSetChanged();

            }

            // An unreachable server answers with no body, which the library reports here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                // Passes on to the String overload with a null body, so both failure kinds show
                // the same dialog.
                onFailure(statusCode, headers, (String) null, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                if (getActivity() == null)
                    return;
                // Both branches show the same message; when the user is not logged in, pressing OK
                // sets the logged-out flag again, which sends UpdateLoginStatus once more.
                if (!((WerkafsprakenApplication) getActivity().getApplication()).userIsAuthenticated())
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.unexpected_error);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ((WerkafsprakenApplication) getActivity().getApplication())
                                    .setUserIsAuthenticated(false);
                        }
                    });

                    builder.show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.unexpected_error);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });

                    builder.show();
                }
                // Any guidelines fetched earlier are kept after a failure; this only redraws.
                _adapter.notifyDataSetChanged();
            }
        });
    }

    public void updateLoginStatus()
    {
        // Redraws first, so rows that depend on the login state update in both branches.
        _adapter.notifyDataSetChanged();
        if (((WerkafsprakenApplication) getActivity().getApplication()).userIsAuthenticated())
        {
            // Logged in, guidelines are fetched only when their segment is the one checked.
            int checkedButtonId = _displayTypeRadioGroup.getCheckedRadioButtonId();
            if(checkedButtonId == R.id.button_three)
                loadGuidelines();
        }
        else
        {
            // On logout any open detail goes: the two-pane layout empties its detail pane with
            // setObject(null), and the one-pane layout pops back to its root fragment.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
            {
                DetailsFragment details = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);
                details.setObject(null);
            }
            else
            {
                ((FragmentNavigationActivity) getActivity()).popToRootFragment(true);
            }
            // Drops the fetched guidelines so none remain visible after logout; the next login
            // fetches them again.
            _adapter._guidelineses = null;
            _adapter.notifyDataSetChanged();
        }
    }

    //Implement any method that you need to communicate from the fragment to the activity
    public interface OnTocSelectedListener
    {
        /**
         * Contract the host activity must meet; onAttach enforces it with a cast.
         */
        public void onTocSelectedListener(Object value);
    }
}
