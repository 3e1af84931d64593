/*
 * Hosts the table-of-contents screen with the same two-pane arrangement as the search screen: a
 * TOCFragment in the master frame and, on extra-large screens, a DetailsFragment beside it.
 * Navigation state inherited from FragmentNavigationActivity drives Back handling. An embedded
 * WebView showing an image steps back first, then fragments are popped, and at the last one the
 * user confirms before the activity finishes.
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

public class TOCActivity extends FragmentNavigationActivity implements TOCFragment.OnTocSelectedListener
{
    private FrameLayout _masterFrameLayout;
    private FrameLayout _detailFrameLayout;

    @Override
    public void onCreate(Bundle savedInstateState)
    {
        super.onCreate(savedInstateState);

        setContentView(R.layout.sub_activity);

        _masterFrameLayout = (FrameLayout)findViewById(R.id.master_frame_layout);

        // A bitwise test on the size bits: XLARGE is 4, so 4 & 4 = 4 picks two panes, while LARGE,
        // which is 3, gives 3 & 4 = 0 and one pane.
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
        {
            _detailFrameLayout = (FrameLayout)findViewById(R.id.detail_frame_layout);
        }

        // Skipped on re-creation, where the fragment manager restores the fragments already added.
        if (savedInstateState == null)
            createFragment();
    }

    public void createFragment()
    {
        // Clears the inherited navigation state before the first push.
        initialFragmentAdded = false;
        fragmentTags.clear();

        Fragment tocFragment = new TOCFragment();
        pushFragment(tocFragment, false, "tocFragment");

        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
        {
            // Fills the side pane with a details fragment built without an object.
            Fragment fragment = new DetailsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.detail_frame_layout, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public int getFragmentContainerId() {
        // pushFragment always targets the master pane.
        return R.id.master_frame_layout;
    }

    @Override
    public void onTocSelectedListener(Object selectedObject)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean returnStatus = true;

        // Null when the layout has no view with this id, which sends Back straight to the fragment
        // handling below.
        WebView detailObjectFragment = (WebView) findViewById(R.id.detail_object_fragment);

        if (detailObjectFragment != null && keyCode == KeyEvent.KEYCODE_BACK && detailObjectFragment.canGoBack())
        {
            // The URL is lower-cased, so "x.JPEG" matches ".jpeg" and only the WebView steps back;
            // other pages fall through to fragment handling.
            if (detailObjectFragment.getUrl().toLowerCase().endsWith("jpg") || detailObjectFragment.getUrl().toLowerCase().endsWith(".jpeg") || detailObjectFragment.getUrl().toLowerCase().endsWith(".png") ||
                    detailObjectFragment.getUrl().toLowerCase().endsWith(".gif") || detailObjectFragment.getUrl().toLowerCase().endsWith(".bmp"))
            {
                detailObjectFragment.goBack();
            }
            else
            {
                // More than one tag means a fragment can be popped, so the base class handles
                // Back.
                if (fragmentTags.size() > 1)
                    returnStatus = super.onKeyDown(keyCode, event);
                else
                {
                    // At the last fragment the key is consumed, since returnStatus stays true; the
                    // activity ends only if the user picks yes, and no leaves it open.
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.close_text)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.button_no, null)
                            .show();
                }
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fragmentTags.size() > 1)
                returnStatus = super.onKeyDown(keyCode, event);
            else
            {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.close_text)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.button_no, null)
                        .show();
            }
        }
        else
            returnStatus = super.onKeyDown(keyCode, event);

        return returnStatus;
    }
}
