/*
 * Reads both fields when the button is pressed and posts them in one request; the answer arrives
 * in the JsonHttpResponseHandler callbacks. Success sets the application's login flag and closes
 * the screen with RESULT_OK. Every other path ends in a dialog and keeps the screen open, so the
 * user can correct the fields and press again.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks for user name and password and posts them to the server. Only an "ok" answer logs the
 * user in; any other answer shows the server's message and leaves the user logged out.
 */
public class LoginActivity extends Activity
{
	private static final String loginURL = "users/login.json";

	private EditText _username;
	private EditText _password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		_username = (EditText)findViewById(R.id.username);
		_password = (EditText)findViewById(R.id.password);
		findViewById(R.id.logInButton).setBackgroundResource(R.drawable.primary_color_button);
		findViewById(R.id.logInButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				((WerkafsprakenApplication)getApplication()).hideKeyboard(v);
				login();
			}
		});
	}

	private void login()
	{
		RequestParams params = new RequestParams();
		params.put("username", _username.getText().toString());
		params.put("password", _password.getText().toString());

		ApiClient.post(loginURL, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json)
			{
				// optString gives "" for a missing status, which counts as a refusal. A refusal
				// shows the server's message, or the unexpected-error text when the answer carries
				// none.
				if ("ok".equals(json.optString("status")))
				{
					((WerkafsprakenApplication)getApplication()).setUserIsAuthenticated(true);
					setResult(RESULT_OK);
					finish();
				}
				else
					showMessage(json.optString("message", getString(R.string.unexpected_error)));
			}

			// Network errors and error statuses never show the server's text, only the generic
			// message.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json)
			{
				showMessage(getString(R.string.unexpected_error));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
			{
				showMessage(getString(R.string.unexpected_error));
			}
		});
	}

	private void showMessage(String message)
	{
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.button_ok, null).show();
	}
}
