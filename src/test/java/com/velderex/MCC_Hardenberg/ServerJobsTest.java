/*
 * Starts a StubServer on a free port over copies of the user, attribute, contact and guideline
 * text files in a temporary folder, then points the app at it and launches. Each test can
 * therefore log in and change server data without touching the source files. The tests follow what
 * the login gates: the settings screen, the guidelines segment, the portrait gallery and editing
 * one's own data. They also cover an expired session, answers that arrive late and a server that
 * cannot be reached.
 */
package com.velderex.MCC_Hardenberg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The jobs behind the login, against the server stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;
	private String baseUrl;
	private Launcher app;

	@Before
	public void startServerAndApp() throws Exception
	{
		// The copies go to a fresh folder per test, so an appended contact or a saved change never
		// carries over to the next test.
		for (String name : new String[] {"users.txt", "attributes.txt", "contacts.txt", "guidelines.txt"})
			Files.copy(new File("stubs/server", name).toPath(), new File(folder.getRoot(), name).toPath());
		server = new StubServer(folder.getRoot());
		// Port 0 lets the server pick a free port, and the returned base URL carries it.
		baseUrl = server.start(0);
		System.setProperty("mcc.server", baseUrl);
		app = Launcher.start();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * Expects the login screen to be showing already. Types both fields, presses the button and
	 * returns the screen after the answer.
	 */
	private String logIn(String password)
	{
		app.run("type username ajanssen");
		app.run("type password " + password);
		return app.run("click logInButton");
	}

	private boolean loggedIn()
	{
		return ((WerkafsprakenApplication)app.main().getApplication()).userIsAuthenticated();
	}

	@Test
	public void settingsLogInOnlyWithRightCredentialsAndLogOut()
	{
		String screen = app.run("tab Instellingen");
		assertTrue(screen, screen.contains("text: U bent niet ingelogd.\nbutton: Inloggen\n"));
		// The same button id opens the login from settings and then presses it with both fields
		// empty, which the server refuses.
		screen = app.run("click logInButton");
		assertTrue(screen, screen.contains("screen: LoginActivity"));
		screen = app.run("click logInButton");
		assertTrue(screen, screen.contains("dialog: Gebruikersnaam of wachtwoord onjuist. [OK]"));
		app.run("dialog OK");
		screen = logIn("fout");
		assertTrue(screen, screen.contains("screen: LoginActivity") && screen.contains("dialog: Gebruikersnaam of wachtwoord onjuist."));
		assertFalse(loggedIn());
		app.run("dialog OK");
		screen = logIn("welkom01");
		assertTrue(screen, screen.contains("screen: SettingsActivity\ntext: U bent ingelogd.\nbutton: Uitloggen\n"));
		assertTrue(loggedIn());
		screen = app.run("click Uitloggen");
		assertTrue(screen, screen.contains("text: U bent niet ingelogd."));
		assertFalse(loggedIn());
	}

	@Test
	public void guidelinesFollowTheLogin()
	{
		String screen = app.run("click Richtlijnen");
		assertTrue(screen, screen.contains("screen: LoginActivity"));
		// Backing out of the login leaves the segment with its login row.
		screen = app.run("back");
		assertTrue(screen, screen.contains("screen: TOCActivity\n") && screen.contains("row 0: Log in om de richtlijnen te zien\n"));
		app.run("tap Log in om de richtlijnen te zien");
		screen = logIn("welkom01");
		assertTrue(screen, screen.contains("screen: TOCActivity") && screen.contains("row 0: Richtlijn delier\nrow 1: Richtlijn valpreventie\n"));
		screen = app.run("tap Richtlijn delier");
		assertTrue(screen, screen.contains("text: Richtlijnen\n") && screen.contains("/files/html/guideline_1.html"));
		app.run("tab Instellingen");
		// The open page closes and the guidelines segment shows its login row again.
		app.run("click Uitloggen");
		screen = app.run("tab Werkafspraken");
		assertTrue(screen, screen.contains("screen: TOCActivity\n") && screen.contains("row 0: Log in om de richtlijnen te zien\n"));
		assertFalse(screen, screen.contains("page:"));
	}

	@Test
	public void expiredSessionLogsOutAndOpensLogin() throws Exception
	{
		app.run("tab Instellingen");
		app.run("click logInButton");
		logIn("welkom01");
		server.stop();
		server = new StubServer(folder.getRoot());
		// The regex keeps only the port, so a base URL on port 41234 gives 41234, and the new
		// server takes the old address. The app still believes it is logged in, and the next
		// guidelines request must log it out and open the login.
		server.start(Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/api/", "$1")));
		app.run("tab Werkafspraken");
		String screen = app.run("click Richtlijnen");
		assertTrue(screen, screen.contains("screen: LoginActivity"));
		assertFalse(loggedIn());
	}

	@Test
	public void contactTabAndPortraitGallery() throws Exception
	{
		app.run("tab Contact");
		String screen = app.run("click contact");
		assertTrue(screen, screen.contains("text: Contact\n") && screen.contains("/files/html/contact.html"));
		app.run("back");
		screen = app.run("click Portrettengalerij");
		assertTrue(screen, screen.contains("text: Log in om de portrettengalerij te zien.\nbutton: Inloggen\n"));
		app.run("click Inloggen");
		screen = logIn("welkom01");
		assertTrue(screen, screen.contains("row 0: Artsen\nrow 1: Kinderafdeling\nrow 2: Spoedeisende hulp\nrow 3: Verpleging\n"));
		// The gallery was started again under the login: its search is watched once.
		assertEquals(1, shadowOf((EditText)app.main().getCurrentActivity().findViewById(R.id.edtSearchsContacts)).getWatchers().size());
		screen = app.run("tap Artsen");
		assertTrue(screen, screen.contains("row 1: drs. Dirk van Dam\nrow 2: dr. Anna Janssen\nrow 3: Kinderafdeling"));
		screen = app.run("click A-Z");
		assertTrue(screen, screen.contains("row 0: Carla Bakker MSc\nrow 1: drs. Dirk van Dam\nrow 2: dr. Anna Janssen\nrow 3: Bert de Vries\n"));
		// The search keeps only matching contacts. Switching to categories afterwards shows just
		// the categories that hold a match, with those contacts under them.
		screen = app.run("type edtSearchsContacts an");
		assertTrue(screen, screen.contains("row 0: drs. Dirk van Dam\nrow 1: dr. Anna Janssen\n") && !screen.contains("row 2"));
		screen = app.run("click Categorieën");
		assertTrue(screen, screen.contains("row 0: Artsen\nrow 1: drs. Dirk van Dam\nrow 2: dr. Anna Janssen\nrow 3: Spoedeisende hulp\n") && !screen.contains("row 4"));
		app.run("click A-Z");
		app.run("type edtSearchsContacts");
		// A new contact line is appended to the server's file. Vernieuwen reloads the gallery, and
		// the new contact shows in its A-Z place.
		Files.write(new File(folder.getRoot(), "contacts.txt").toPath(), "5||Eva||Smit||Verpleging|1|1=0523-123405\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
		screen = app.run("click Vernieuwen");
		assertTrue(screen, screen.contains("row 3: Eva Smit\nrow 4: Bert de Vries\n"));
		screen = app.run("tap Janssen");
		assertTrue(screen, screen.contains("text: dr. Anna Janssen\n") && screen.contains("page: body") && screen.contains("Telefoon 0523-123401 E-mail a.janssen@mcc-hardenberg.example Afdeling Spoedeisende hulp"));
	}

	@Test
	public void ownDataIsSavedAndShown()
	{
		app.run("tab Instellingen");
		app.run("click logInButton");
		logIn("welkom01");
		app.run("tab Contact");
		app.run("click Portrettengalerij");
		app.run("tap Artsen");
		String screen = app.run("tap van Dam");
		// The edit button appears only on the logged-in user's own contact page.
		assertFalse(screen, screen.contains("Eigen gegevens wijzigen"));
		app.run("back");
		app.run("tap Artsen");
		screen = app.run("tap Janssen");
		assertTrue(screen, screen.contains("button: Eigen gegevens wijzigen"));
		screen = app.run("click Eigen gegevens wijzigen");
		// Text attributes show as filled fields and choice attributes as radio buttons, with (x)
		// marking the stored choice.
		assertTrue(screen, screen.contains("screen: DialogActivity") && screen.contains("field Telefoon: 0523-123401") && screen.contains("(x) Spoedeisende hulp"));
		app.run("type Telefoon 0523-555555");
		app.run("click Chirurgie");
		screen = app.run("click Opslaan");
		// Saving closes the form, and reopening the contact shows the saved phone number and
		// department.
		assertTrue(screen, screen.contains("screen: RemainderActivity"));
		app.run("tap Artsen");
		screen = app.run("tap Janssen");
		assertTrue(screen, screen.contains("Telefoon 0523-555555") && screen.contains("Afdeling Chirurgie"));
		app.run("tab Instellingen");
		app.run("click Uitloggen");
		screen = app.run("tab Contact");
		assertTrue(screen, screen.contains("text: Portrettengalerij\n") && !screen.contains("page:"));
	}

	@Test
	public void answersAfterLeavingAScreenAreDropped() throws Exception
	{
		// From here every request waits eight seconds and then answers "not authenticated".
		SlowServer slow = new SlowServer(8000, "{\"status\":\"not authenticated\"}");
		System.setProperty("mcc.server", slow.url());
		((WerkafsprakenApplication)app.main().getApplication()).setUserIsAuthenticated(true);
		app.run("tab Contact");
		app.run("click Portrettengalerij");
		app.run("back");
		app.run("tab Werkafspraken");
		app.run("click Richtlijnen");
		app.run("back");
		app.run("dialog Ja");
		// Waiting nine seconds lets every delayed answer arrive after the screens that asked are
		// gone, and the app must stay closed.
		String screen = app.run("wait 9");
		assertTrue(screen, screen.contains("app closed"));
		slow.close();
	}

	@Test
	public void unreachableServerShowsError()
	{
		// The app believes it is logged in, but no server answers, so opening the gallery must end
		// in the generic error dialog.
		server.stop();
		((WerkafsprakenApplication)app.main().getApplication()).setUserIsAuthenticated(true);
		app.run("tab Contact");
		String screen = app.run("click Portrettengalerij");
		assertTrue(screen, screen.contains("dialog: Er is een onverwachte fout opgetreden. Probeer het later opnieuw. [OK]"));
	}
}
