/*
 * Drives the whole app through Launcher. run performs a scripted action such as a tap, a tab
 * switch, typed text or Back, and returns the resulting screen as text. Each test searches that
 * text for rows, titles, loaded page paths, intents and dialogs. Every test starts from a fresh
 * launch whose server address has nothing answering, so only the bundled content package is in
 * play.
 */
package com.velderex.MCC_Hardenberg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled content's jobs: start, Werkafspraken, Nieuws, Zoeken and Back, with no server. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest
{
	private Launcher app;

	@Before
	public void startWithoutServer()
	{
		// Set before the launch, so the address is already in place when the app starts.
		System.setProperty("mcc.server", "http://127.0.0.1:9/api/");
		app = Launcher.start();
	}

	@Test
	public void firstRunUnpacksPackageAndShowsFiveTabs()
	{
		File files = app.main().getFilesDir();
		// A first run leaves data.db and the html pages in the files directory and stores the
		// bundled timestamp under TimeStamp in the settings.
		assertTrue(new File(files, "data.db").exists());
		assertTrue(new File(files, "html/protocol_5.html").exists());
		assertEquals(app.main().getString(R.string.timestamp),
				app.main().getSharedPreferences("mcchardenbergSettings", Context.MODE_PRIVATE).getString("TimeStamp", null));
		String screen = app.describe();
		assertTrue(screen, screen.contains("tabs: [Werkafspraken(green)] Contact Nieuws Zoeken Instellingen\nscreen: TOCActivity"));
		assertTrue(screen, screen.contains("row 0: Acute zorg\nrow 1: Hygiëne\nrow 2: Medicatie\n"));
		assertFalse(screen, screen.contains("dialog"));
	}

	@Test
	public void categoryExpandsCollapsesAndTitlesItsProtocol()
	{
		String screen = app.run("tap Acute zorg");
		// Tapping a category opens its protocols right under it and pushes the next category down;
		// a second tap closes them again.
		assertTrue(screen, screen.contains("row 1: Isolatiebeleid MRSA\nrow 2: Reanimatie\nrow 3: Sepsis herkennen\nrow 4: Hygiëne"));
		screen = app.run("tap Acute zorg");
		assertTrue(screen, screen.contains("row 0: Acute zorg\nrow 1: Hygiëne\n"));
		app.run("tap Acute zorg");
		// A protocol opened from the category list takes the category name as its title.
		screen = app.run("tap Reanimatie");
		assertTrue(screen, screen.contains("text: Acute zorg\n"));
		assertTrue(screen, screen.contains("/files/html/protocol_5.html"));
	}

	@Test
	public void alphabeticalListOpensProtocolTitledAZ()
	{
		// The A-Z list is flat and sorted by title, and a protocol opened from it is titled A-Z.
		String screen = app.run("click A-Z");
		assertTrue(screen, screen.contains("row 0: Dubbele controle hoog-risicomedicatie\nrow 1: Handhygiëne\nrow 2: Isolatiebeleid MRSA\n"));
		screen = app.run("tap Sepsis herkennen");
		assertTrue(screen, screen.contains("text: A-Z\n"));
		assertTrue(screen, screen.contains("/files/html/protocol_6.html"));
	}

	@Test
	public void fileProtocolGoesToPdfViewer()
	{
		app.run("tap Medicatie");
		String screen = app.run("tap Dubbele controle hoog-risicomedicatie");
		// A protocol stored as a file goes out as a VIEW intent for temp.pdf, and the category
		// list stays on screen.
		assertTrue(screen, screen.contains("intent: android.intent.action.VIEW file:///") && screen.contains("temp.pdf application/pdf"));
		assertTrue(screen, screen.contains("row 0: Acute zorg"));
	}

	@Test
	public void newsNewestFirstOpensTitledNieuws()
	{
		String screen = app.run("tab Nieuws");
		assertTrue(screen, screen.contains("row 0: Verbouwing SEH\nrow 1: Griepvaccinatie 2026\nrow 2: Nieuwe werkafspraken online\n"));
		screen = app.run("tap 0");
		assertTrue(screen, screen.contains("text: Nieuws\n"));
		assertTrue(screen, screen.contains("/files/html/news_item_3.html"));
	}

	@Test
	public void searchFindsByTermSortedByTitle()
	{
		app.run("tab Zoeken");
		String screen = app.run("type search_term medicatie");
		// Hits are sorted by title, and a protocol that is a file still opens through the PDF
		// viewer.
		assertTrue(screen, screen.contains("row 0: Doseerhulp kinderen\nrow 1: Dubbele controle hoog-risicomedicatie\nrow 2: Medicatieverificatie bij opname\n"));
		screen = app.run("tap Doseerhulp kinderen");
		assertTrue(screen, screen.contains("intent: android.intent.action.VIEW") && screen.contains("application/pdf"));
		screen = app.run("tap Medicatieverificatie bij opname");
		assertTrue(screen, screen.contains("/files/html/protocol_4.html"));
		app.run("back");
		screen = app.run("type search_term griep");
		assertTrue(screen, screen.contains("row 0: Griepvaccinatie 2026\n"));
		// A one-letter term shows no rows at all.
		screen = app.run("type search_term g");
		assertFalse(screen, screen.contains("row 0"));
	}

	@Test
	public void backAtRootAsksToClose()
	{
		// Back on the root screen asks before closing; Nee keeps the app open without a dialog,
		// and Ja closes it.
		String screen = app.run("back");
		assertTrue(screen, screen.contains("dialog: Wilt u de app afsluiten? [Ja] [Nee]"));
		screen = app.run("dialog Nee");
		assertFalse(screen, screen.contains("app closed") || screen.contains("dialog"));
		app.run("back");
		screen = app.run("dialog Ja");
		assertTrue(screen, screen.contains("app closed"));
	}
}
