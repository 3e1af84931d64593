/*
 * Builds a scrolling form in code for the contact the application holds for editing, keeping one
 * input view per attribute in _inputs in attribute order. save() reads those inputs back by index
 * and posts them keyed by attribute id. An "ok" answer replaces the contact's attribute values
 * with the ones the server returns and closes the screen with a result. Any other answer, or a
 * failed request, leaves the form open behind an error dialog, and "not authenticated" also marks
 * the user as logged out.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Edits the values of application.contactToEdit: a text field for each of its attributes, or a
 * choice where the attribute has values. Saving sends them to the server, takes the stored values
 * back into the contact and returns "modified".
 */
public class DialogActivity extends Activity
{
	private static final String saveURL = "contacts/update.json";

	private Contact _contact;
	/**
	 * Holds exactly one view per entry of _contact.attributes, in the same order. save() pairs
	 * them by index, so an attribute given no input would shift every later value onto the next
	 * attribute's id.
	 */
	private ArrayList<View> _inputs = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_contact = ((WerkafsprakenApplication)getApplication()).contactToEdit;

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(22);
		title.setText(_contact.getFullName());
		form.addView(title);

		for (Attribute attribute : _contact.attributes)
		{
			String current = "";
			for (AttributeValue attributeValue : _contact.attributeValues)
			{
				// Matched by identity, so a value counts only when it refers to the very Attribute
				// object in the contact's list. If several values match, the last one wins; with
				// no match the input starts empty.
				if (attributeValue.attribute == attribute)
					current = attributeValue.value;
			}
			TextView label = new TextView(this);
			label.setText(attribute.label);
			form.addView(label);

			// No predefined values means free text; otherwise each value becomes a radio button,
			// and only the one equal to the current value starts checked. With values [A, B] and
			// current "B" the second is checked; with current "" none is.
			if (attribute.values.isEmpty())
			{
				EditText editText = new EditText(this);
				editText.setHint(attribute.label);
				editText.setText(current);
				_inputs.add(editText);
			}
			else
			{
				RadioGroup choices = new RadioGroup(this);
				for (String value : attribute.values)
				{
					RadioButton choice = new RadioButton(this);
					choice.setText(value);
					choices.addView(choice);
					choice.setChecked(value.equals(current));
				}
				_inputs.add(choices);
			}
			form.addView(_inputs.get(_inputs.size() - 1));
		}

		Button saveButton = new Button(this);
		saveButton.setText("Opslaan");
		saveButton.setBackgroundResource(R.drawable.primary_color_button);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				save();
			}
		});
		form.addView(saveButton);

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(form);
		setContentView(scrollView);
	}

	/**
	 * An EditText gives its text, and a RadioGroup gives the label of its checked button. When
	 * nothing is checked, the group's id is -1, findViewById finds nothing and the result is "".
	 */
	private String valueOf(View input)
	{
		if (input instanceof EditText)
			return ((EditText)input).getText().toString();
		RadioGroup choices = (RadioGroup)input;
		View checked = choices.findViewById(choices.getCheckedRadioButtonId());
		return checked == null ? "" : ((RadioButton)checked).getText().toString();
	}

	private void save()
	{
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(_contact.id));
		for (int i = 0; i < _inputs.size(); i++)
			params.put("values[" + _contact.attributes.get(i).getIdAttribute() + "]", valueOf(_inputs.get(i)));

		ApiClient.post(saveURL, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json)
			{
				WerkafsprakenApplication application = (WerkafsprakenApplication)getApplication();
				String status = json.optString("status");
				if (status.equals("ok"))
				{
					ArrayList<AttributeValue> attributeValues = new ArrayList<AttributeValue>();
					JSONArray jsonValues = json.optJSONArray("attribute_values");
					// A missing attribute_values array leaves an empty list, which still replaces
					// the contact's values.
					for (int i = 0; jsonValues != null && i < jsonValues.length(); i++)
					{
						try
						{
							// An entry whose attribute id is not among the application's contact
							// attributes throws JSONException and is left out, while the other
							// entries are kept.
							attributeValues.add(new AttributeValue(jsonValues.getJSONObject(i), application.contactAttributes));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					_contact.attributeValues = attributeValues;
					setResult(RESULT_OK, new Intent().putExtra("modified", true));
					finish();
				}
				else
				{
					if (status.equals("not authenticated"))
						application.setUserIsAuthenticated(false);
					showError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json)
			{
				showError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
			{
				showError();
			}
		});
	}

	private void showError()
	{
		new AlertDialog.Builder(this).setMessage(R.string.unexpected_error).setPositiveButton(R.string.button_ok, null).show();
	}
}
