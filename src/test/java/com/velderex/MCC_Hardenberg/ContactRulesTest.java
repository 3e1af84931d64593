/*
 * Robolectric checks that an AttributeValue finds its Attribute by id and refuses an unknown one,
 * and that ContactsAdapter counts rows only while it has a contact list.
 */
package com.velderex.MCC_Hardenberg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the portrait gallery: values joined to attributes, and the logged-out list. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest
{
	@Test
	public void valueJoinsItsAttributeAndAnUnknownOneIsRefused() throws Exception
	{
		// The JSON argument is null and idAttribute is set directly, so only the id takes part in
		// the match.
		Attribute department = new Attribute(null);
		department.idAttribute = 3;
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		attributes.add(department);
		assertSame(department, new AttributeValue(new JSONObject("{\"attribute_id\":3,\"value\":\"Chirurgie\"}"), attributes).attribute);
		try
		{
			// No attribute has id 9, so the constructor must throw JSONException; reaching fail()
			// means the value was accepted.
			new AttributeValue(new JSONObject("{\"attribute_id\":9,\"value\":\"x\"}"), attributes);
			fail();
		}
		catch (JSONException expected)
		{
		}
	}

	@Test
	public void loggedOutAdapterShowsNoRowsInEitherMode()
	{
		Contact contact = new Contact(null);
		contact.firstName = "Anna";
		contact.lastName = "Janssen";
		Category category = new Category();
		category.setTitle("Artsen");
		category.addItem(contact);
		ArrayList<Category> categories = new ArrayList<Category>();
		categories.add(category);
		ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(), categories, new ArrayList<Contact>());
		assertEquals(1, adapter.getCount());
		// With _contacts null the adapter reports no rows, not even the one counted just before,
		// and switching to Alphabetized keeps it at zero.
		adapter._contacts = null;
		assertEquals(0, adapter.getCount());
		adapter.setDisplayMode(ContactsAdapter.DisplayMode.Alphabetized);
		assertEquals(0, adapter.getCount());
	}
}
