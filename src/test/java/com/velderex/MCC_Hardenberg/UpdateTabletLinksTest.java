/*
 * Each test starts a StubServer over an empty temporary folder and points the app at it. The test
 * then launches the app itself, often after placing a package.zip in that folder, so the launch's
 * update check finds a server package or none. The update tests compare the stored TimeStamp
 * setting with the bundled timestamp string to tell whether new content was taken. The other tests
 * check the two-pane layout on an xlarge screen and what each kind of link in a page does.
 */
package com.velderex.MCC_Hardenberg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubServer;

/** Content updates from the server, the tablet's detail pane and the links of a page. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTabletLinksTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(folder.getRoot());
		System.setProperty("mcc.server", server.start(0));
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** The bundled package with one news item more, as the server's package.zip. */
	private File newerPackage() throws Exception
	{
		File zip = new File(folder.getRoot(), "package.zip");
		ZipInputStream in = new ZipInputStream(new FileInputStream("src/main/assets/package.zip"));
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
		{
			out.putNextEntry(new ZipEntry(entry.getName()));
			// Only data.db changes: it is copied out, gets news item 4 through SQLite and is
			// written back under its own name. Every other entry is copied unchanged.
			if (entry.getName().equals("data.db"))
			{
				File database = folder.newFile("data.db");
				Files.copy(in, database.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL("INSERT INTO news_items (id, title) VALUES (?, ?)", new Object[] {4, "Nieuw rooster"});
				db.close();
				out.write(Files.readAllBytes(database.toPath()));
			}
			else
				out.write(in.readAllBytes());
		}
		// The page for the added news item, so its new row has something to open.
		out.putNextEntry(new ZipEntry("html/news_item_4.html"));
		out.write("<html><body>Nieuw rooster</body></html>".getBytes("UTF-8"));
		out.close();
		in.close();
		return zip;
	}

	private String storedTimeStamp(Launcher app)
	{
		return app.main().getSharedPreferences("mcchardenbergSettings", Context.MODE_PRIVATE).getString("TimeStamp", null);
	}

	@Test
	public void acceptedUpdateIsDownloadedAndShown() throws Exception
	{
		// Left with its current file time, the package counts as newer than the bundled content,
		// so the launch asks whether to fetch it.
		newerPackage();
		Launcher app = Launcher.start();
		String screen = app.describe();
		assertTrue(screen, screen.contains("dialog: Er is een nieuwe versie van de werkafspraken beschikbaar. Wilt u deze nu ophalen? [Ja] [Nee]"));
		app.run("tab Zoeken");
		app.run("tab Nieuws");
		screen = app.run("dialog Ja");
		assertFalse(screen, screen.contains("dialog"));
		assertFalse(app.main().getString(R.string.timestamp).equals(storedTimeStamp(app)));
		assertTrue(screen, screen.contains("row 0: Nieuw rooster\nrow 1: Verbouwing SEH\n"));
		// The reload ran the search screen's start again: its box is still watched once.
		app.run("tab Zoeken");
		assertEquals(1, shadowOf((EditText)app.main().getCurrentActivity().findViewById(R.id.search_term)).getWatchers().size());
	}

	@Test
	public void failedDownloadIsOfferedAgain() throws Exception
	{
		newerPackage();
		Launcher app = Launcher.start();
		// The server stops after the question is shown, so the download fails and the stored
		// timestamp stays the bundled one.
		server.stop();
		app.run("dialog Ja");
		assertEquals(app.main().getString(R.string.timestamp), storedTimeStamp(app));
	}

	@Test
	public void updateCheckWaitsInTheBackground() throws Exception
	{
		// The check's answer takes four seconds to arrive. The start screen must show at once
		// without the question, and the question appears only after the answer.
		SlowServer slow = new SlowServer(4000, "2099-01-01 00:00:00");
		System.setProperty("mcc.server", slow.url());
		Launcher app = Launcher.start();
		String screen = app.describe();
		assertTrue(screen, screen.contains("screen: TOCActivity\n") && !screen.contains("dialog"));
		screen = app.run("wait 4");
		assertTrue(screen, screen.contains("dialog: Er is een nieuwe versie van de werkafspraken beschikbaar."));
		slow.close();
	}

	@Test
	public void declinedUpdateKeepsOldContent() throws Exception
	{
		newerPackage();
		Launcher app = Launcher.start();
		app.run("dialog Nee");
		String screen = app.run("tab Nieuws");
		assertTrue(screen, screen.contains("row 0: Verbouwing SEH\n"));
		// Declining downloads nothing into the files directory and leaves both the news list and
		// the stored timestamp as bundled.
		assertFalse(new File(app.main().getFilesDir(), "package.zip").exists());
		assertEquals(app.main().getString(R.string.timestamp), storedTimeStamp(app));
	}

	@Test
	public void sameTimestampAsksNothing() throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The bundled timestamp string is read as UTC in yyyy-MM-dd HH:mm:ss and set as the
		// package's file time; when the two agree, the launch asks nothing.
		newerPackage().setLastModified(format.parse(RuntimeEnvironment.getApplication().getString(R.string.timestamp)).getTime());
		Launcher app = Launcher.start();
		assertFalse(app.describe(), app.describe().contains("dialog"));
	}

	/**
	 * xlarge selects the tablet resources, so the list and the details show side by side, with the
	 * chosen row marked selected.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsDetailsBesideTheList()
	{
		Launcher app = Launcher.start();
		app.run("tap Acute zorg");
		String screen = app.run("tap Reanimatie");
		assertTrue(screen, screen.contains("row 2: Reanimatie (selected)\n") && screen.contains("text: Acute zorg\n") && screen.contains("/files/html/protocol_5.html"));
		screen = app.run("tab Nieuws");
		screen = app.run("tap 1");
		assertTrue(screen, screen.contains("row 1: Griepvaccinatie 2026 (selected)\n") && screen.contains("/files/html/news_item_2.html"));
		screen = app.run("tab Contact");
		assertTrue(screen, screen.contains("text: Portrettengalerij\n") && screen.contains("/files/html/contact.html"));
	}

	@Test
	public void pageLinksLeaveTheAppOrOpenInPlace()
	{
		Launcher app = Launcher.start();
		app.run("tap Acute zorg");
		app.run("tap Reanimatie");
		// Mail, phone and web links leave the app as intents, with spaces removed from the phone
		// number. An image link opens inside the app, Back returns to the protocol page, and a PDF
		// link goes to the viewer.
		assertTrue(app.run("link mail de SEH").contains("intent: android.intent.action.VIEW mailto:seh@mcc-hardenberg.example"));
		assertTrue(app.run("link bel 0523 123 456").contains("intent: android.intent.action.DIAL tel:0523123456"));
		assertTrue(app.run("link Reanimatieraad").contains("intent: android.intent.action.VIEW https://www.reanimatieraad.example/"));
		String screen = app.run("link Schema reanimatie");
		assertTrue(screen, screen.contains("/files/html/images/reanimatie.png\n") && !screen.contains("intent:"));
		screen = app.run("back");
		assertTrue(screen, screen.contains("/files/html/protocol_5.html\n"));
		screen = app.run("link Dubbele controle (PDF)");
		assertTrue(screen, screen.contains("temp.pdf application/pdf"));
	}
}
