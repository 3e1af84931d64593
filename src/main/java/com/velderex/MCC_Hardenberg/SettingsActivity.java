/*
 * Shows either a logged-in or a logged-out panel, depending on the authentication flag kept by
 * WerkafsprakenApplication. The panels are refreshed by updateLoginStatus, which runs on every
 * resume and whenever a local "UpdateLoginStatus" broadcast arrives. The log-in button opens
 * LoginActivity. The log-out button only clears the application's flag, leaving the visible change
 * to those refresh paths.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsActivity extends Activity
{
    private LinearLayout _loggedOutLinearLayout;
    private LinearLayout _loggedInLinearLayout;
    private Button _logInButton;
    private Button _logOutButton;
    private TextView _usernameTextView;
    private BroadcastReceiver _loginBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // set up log in receiver
        _loginBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                updateLoginStatus();
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(_loginBroadcastReceiver, new IntentFilter("UpdateLoginStatus"));

        _loggedOutLinearLayout = (LinearLayout)findViewById(R.id.loggedOutLinearLayout);
        _loggedInLinearLayout = (LinearLayout)findViewById(R.id.loggedInLinearLayout);
        _logInButton = (Button)findViewById(R.id.logInButton);
        _logOutButton = (Button)findViewById(R.id.logOutButton);
        _usernameTextView = (TextView)findViewById(R.id.usernameTextView);

        _logInButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Started with request code 0; after returning, the panels are refreshed by
                // onResume.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(i, 0);
            }
        });

        _logOutButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((WerkafsprakenApplication)getApplication()).setUserIsAuthenticated(false);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Picks up changes made while another activity, such as LoginActivity, was in front.
        updateLoginStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            // The settings item is consumed with no further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(_loginBroadcastReceiver);
    }

    public void updateLoginStatus()
    {
        // Exactly one of the two panels is visible at a time; GONE also frees the hidden panel's
        // space in the layout.
        if(((WerkafsprakenApplication) getApplication()).userIsAuthenticated())
        {
            _loggedOutLinearLayout.setVisibility(View.GONE);
            _loggedInLinearLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            _loggedOutLinearLayout.setVisibility(View.VISIBLE);
            _loggedInLinearLayout.setVisibility(View.GONE);
        }
    }
}
