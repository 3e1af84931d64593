/*
 * Drives the app under Robolectric as a scripted user. start() builds MainActivity through its
 * whole lifecycle. Each run() call carries out one command on the activity in front, settles the
 * main looper and then describes the screen. The shared state is the main controller, the _started
 * stack of app activities shown over the tabs, and _sentIntents, which collects intents leaving
 * the package until the next describe() empties it. settle() alone turns recorded activity starts
 * into live activities, stops the tabs and delivers results on finish, so the screen is read only
 * after a settle.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velderex.MCC_Hardenberg.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does Android's part for the app under Robolectric: starts the application and MainActivity as
 * a device would, starts the app's own activities that the app asks for and hands their results
 * back, and reports intents that leave the app. Commands come one a line; after each the screen
 * is described. Run with main() for standard input, or from a test through start() and run().
 */
public class Launcher
{
	/** An activity of the app started over the tabs, and the tab activity that asked for it. */
	private static class Started
	{
		Activity activity;
		/**
		 * The activity in front when the start was seen. If it has a parent, that parent is the
		 * tab host, which receives the result on the child's behalf.
		 */
		Activity caller;
		/**
		 * -1 when the start was not for a result, which skips result delivery when the activity
		 * finishes.
		 */
		int requestCode;
	}

	private MainActivity _main;
	private ActivityController<MainActivity> _mainController;
	/**
	 * Kept in start order: the last entry is the screen in front.
	 */
	private final ArrayList<Started> _started = new ArrayList<Started>();
	/**
	 * One line per outgoing intent, made of action, data and the type if there is one.
	 */
	private final ArrayList<String> _sentIntents = new ArrayList<String>();

	public static Launcher start()
	{
		// Set before the activity is built, so its resources follow the qualifiers for the whole
		// session.
		String qualifiers = System.getProperty("qualifiers");
		if (qualifiers != null && qualifiers.length() > 0)
			RuntimeEnvironment.setQualifiers(qualifiers);
		// A new process starts with no broadcast receivers; the library's singleton would keep
		// those of an earlier run in this JVM.
		try
		{
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
		Launcher launcher = new Launcher();
		// setup() runs create, start, postCreate, resume and visible, so the tabs and the current
		// tab's activity exist before the first command.
		launcher._mainController = Robolectric.buildActivity(MainActivity.class).setup();
		launcher._main = launcher._mainController.get();
		// One second of settling lets the first network answers and posted tasks arrive before the
		// first description.
		launcher.settle(1000);
		return launcher;
	}

	public MainActivity main()
	{
		return _main;
	}

	/** The activity in front: an app activity started over the tabs, or the current tab's. */
	private Activity front()
	{
		if (!_started.isEmpty())
			return _started.get(_started.size() - 1).activity;
		return _main.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs one command and returns the description of the screen after it. */
	public String run(String line)
	{
		// Splits once: the first word is the command and the rest, inner spaces kept, is its
		// argument. An empty line gives the command "", which only settles and describes.
		String[] words = line.trim().split("\\s+", 2);
		String command = words[0];
		String argument = words.length > 1 ? words[1] : "";
		// Default settle time in milliseconds. "wait 2.5" does nothing else but raise it to 2500.
		int wait = 1000;

		if (command.equals("tab"))
			tab(argument);
		else if (command.equals("tap"))
			tap(argument);
		else if (command.equals("click"))
			clickable(find(argument, View.class)).performClick();
		else if (command.equals("type"))
		{
			// The first word names the field and the rest is the text; with no text the field is
			// emptied.
			String[] parts = argument.split("\\s+", 2);
			((EditText)find(parts[0], EditText.class)).setText(parts.length > 1 ? parts[1] : "");
		}
		else if (command.equals("back"))
			back();
		else if (command.equals("dialog"))
			answerDialog(argument);
		else if (command.equals("link"))
			link(argument);
		else if (command.equals("png"))
			png(argument);
		else if (command.equals("wait"))
			wait = (int)(Double.parseDouble(argument) * 1000);
		else if (command.length() > 0)
			return "unknown command: " + command + "\n";
		// Every known command and an empty line are followed by settling, so their effects show in
		// the description.
		settle(wait);
		return describe();
	}

	/** Lets the main thread work for a while, so that network answers and tasks come in. */
	private void settle(int milliseconds)
	{
		// Deadline in nanoseconds. The do-while runs its body at least once, even for wait 0.
		long end = System.nanoTime() + milliseconds * 1000000L;
		do
		{
			// Advances the paused looper's clock by 25 ms and runs what falls due, then turns any
			// recorded starts into live activities.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			handleStartedActivities();
			try
			{
				// A real sleep lets background HTTP threads finish and post their answers to the
				// looper.
				Thread.sleep(25);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends settling early and skips the final idle.
				return;
			}
		}
		while (System.nanoTime() < end);
		// Runs whatever is still queued at the current clock time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void handleStartedActivities()
	{
		Intent intent;
		// Drains every start recorded since the last pass, in order.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
		{
			// Only intents that name a component in the app's own package are started here.
			// Everything else is reported as sent.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(_main.getPackageName()))
			{
				// The for-result record is looked for on MainActivity's shadow. Finding none gives
				// requestCode -1.
				ShadowActivity.IntentForResult forResult = shadowOf((Activity)_main).getNextStartedActivityForResult();
				Started started = new Started();
				started.caller = front();
				started.requestCode = forResult == null ? -1 : forResult.requestCode;
				// The tabs go to the background under the new screen, as on a device; a dialog
				// leaves them visible, so only paused.
				if (_started.isEmpty())
					_mainController.pause();
				try
				{
					// The class is loaded by name and must be an Activity; otherwise asSubclass
					// throws ClassCastException.
					Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					// Built with the intent itself, so the new activity's getIntent sees its
					// extras.
					started.activity = Robolectric.buildActivity(activityClass, intent).setup().get();
				}
				catch (ClassNotFoundException e)
				{
					throw new RuntimeException(e);
				}
				// Checked after setup, because the window's floating flag comes from the theme
				// applied during create.
				if (_started.isEmpty() && !started.activity.getWindow().isFloating())
					_mainController.stop();
				// Pushed last, so front() now returns it.
				_started.add(started);
			}
			else
				_sentIntents.add(intent.getAction() + " " + intent.getData() + (intent.getType() != null ? " " + intent.getType() : ""));
		}
		// A tab's activity that finishes takes the tab host with it, as the framework does
		// through finishFromChild (Robolectric's finish stops at the child).
		Activity tabActivity = _main.getLocalActivityManager().getCurrentActivity();
		// The check on _main keeps finishFromChild from running again on later settle passes.
		if (tabActivity != null && tabActivity.isFinishing() && !_main.isFinishing())
			_main.finishFromChild(tabActivity);
		// A closed app is taken down, its tabs' activities with it.
		if (_main.isFinishing() && !_main.isDestroyed() && _started.isEmpty())
			_mainController.pause().stop().destroy();
		// A finished activity hands its result to the activity that asked for it, through the
		// tab host as on a device.
		for (int i = _started.size() - 1; i >= 0; i--)
		{
			// The loop walks from the top down, so removing index i leaves the lower indices
			// valid.
			Started started = _started.get(i);
			if (!started.activity.isFinishing())
				continue;
			_started.remove(i);
			// The tabs come back to the front: started again, handed the result, then resumed.
			boolean front = _started.isEmpty() && !_main.isFinishing();
			if (front && !started.activity.getWindow().isFloating())
				_mainController.restart();
			if (started.requestCode >= 0)
				deliverResult(started);
			if (front)
				_mainController.resume();
		}
	}

	private void deliverResult(Started started)
	{
		ShadowActivity shadow = shadowOf(started.activity);
		try
		{
			// mEmbeddedID is the id under which a tab's activity is known to its host's
			// LocalActivityManager. dispatchActivityResult is private, so both are reached by
			// reflection. It takes that id, the request code, the result code, the data and a
			// reason string.
			Field embeddedId = Activity.class.getDeclaredField("mEmbeddedID");
			embeddedId.setAccessible(true);
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
			dispatch.setAccessible(true);
			// A tab's activity has MainActivity as its parent, so the result goes to the parent
			// with the child's id and the framework forwards it to the child. An activity without
			// a parent gets the result directly, with a null id.
			Activity host = started.caller.getParent() != null ? started.caller.getParent() : started.caller;
			Object who = started.caller.getParent() != null ? embeddedId.get(started.caller) : null;
			dispatch.invoke(host, who, started.requestCode, shadow.getResultCode(), shadow.getResultIntent(), "launcher");
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void tab(String name)
	{
		TabWidget tabs = _main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); i++)
		{
			// Matches by index or by the tab's text, ignoring case and outer spaces. "tab 1"
			// selects the second tab; "tab home" selects the tab labelled Home.
			if (String.valueOf(i).equals(name) || texts(tabs.getChildAt(i)).trim().equalsIgnoreCase(name))
			{
				_main.getTabHost().setCurrentTab(i);
				return;
			}
		}
		throw new IllegalArgumentException("no tab " + name);
	}

	/** Taps a row of the list in front, by position, or by the text it shows or a part of it. */
	private void tap(String row)
	{
		ListView listView = (ListView)first(root(), ListView.class);
		// The first pass needs the whole row text to equal the argument, the second accepts a part
		// of it. So an exact match wins over an earlier row that only contains the argument. An
		// index matches in either pass.
		for (boolean whole : new boolean[] {true, false})
		{
			for (int i = 0; i < listView.getAdapter().getCount(); i++)
			{
				// Rows are built fresh from the adapter instead of read from the screen, so rows
				// scrolled out of view can be tapped too.
				View view = listView.getAdapter().getView(i, null, listView);
				String text = texts(view).trim().toLowerCase();
				if (String.valueOf(i).equals(row) || (whole ? text.equals(row.toLowerCase()) : text.contains(row.toLowerCase())))
				{
					listView.performItemClick(view, i, listView.getAdapter().getItemId(i));
					return;
				}
			}
		}
		throw new IllegalArgumentException("no row " + row);
	}

	/** A view of the given type on the screen in front, by id name, text or hint. */
	private View find(String name, Class<?> type)
	{
		View root = root();
		// getIdentifier returns 0 for an unknown name. The id test then matches nothing, and the
		// search falls back to text or hint.
		int id = root.getResources().getIdentifier(name, "id", _main.getPackageName());
		View view = first(root, candidate -> id != 0 && candidate.getId() == id);
		if (view == null)
			view = first(root, candidate -> type.isInstance(candidate) && candidate instanceof TextView
					&& (name.equalsIgnoreCase(String.valueOf(((TextView)candidate).getText()))
					|| name.equalsIgnoreCase(String.valueOf(((TextView)candidate).getHint()))));
		if (view == null)
			throw new IllegalArgumentException("no view " + name);
		return view;
	}

	private static View clickable(View view)
	{
		View candidate = view;
		// Climbs to the nearest ancestor that has a click listener or is a checkable button,
		// because a view found by its text is often a label inside the clickable part. If there is
		// none, the view itself is clicked.
		while (candidate != null && !candidate.hasOnClickListeners() && !(candidate instanceof CompoundButton))
			candidate = candidate.getParent() instanceof View ? (View)candidate.getParent() : null;
		return candidate != null ? candidate : view;
	}

	/** The first shown view that passes the test, not looking into list rows. */
	private static View first(View view, Predicate<View> test)
	{
		// A hidden or gone view hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (test.test(view))
			return view;
		// Children of adapter views are skipped; their rows are reached through tap, which asks
		// the adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = first(((ViewGroup)view).getChildAt(i), test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static View first(View view, Class<?> type)
	{
		return first(view, type::isInstance);
	}

	/**
	 * Back goes to the activity in front, as the key does where its content has the focus; what
	 * a tab's activity leaves unhandled goes on to MainActivity.
	 */
	private void back()
	{
		Activity activity = front();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The down event goes to MainActivity as well only when the front activity leaves it
		// unhandled and no app activity is over the tabs. The up event goes only to the front
		// activity.
		if (!activity.dispatchKeyEvent(down) && _started.isEmpty())
			_main.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(up);
	}

	private static Dialog openDialog()
	{
		// The latest dialog Robolectric saw; a dismissed one counts as none.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void answerDialog(String answer)
	{
		// Only an AlertDialog has these buttons. Positive, negative and neutral are tried in that
		// order, matching their text while ignoring case.
		android.app.AlertDialog dialog = (android.app.AlertDialog)openDialog();
		for (int which : new int[] {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_NEUTRAL})
		{
			Button button = dialog.getButton(which);
			if (button != null && button.getText().toString().equalsIgnoreCase(answer))
			{
				button.performClick();
				return;
			}
		}
		throw new IllegalArgumentException("no button " + answer);
	}

	/** Follows a link of the page in front, by its text or address, through the page's client. */
	private void link(String name)
	{
		WebView webView = (WebView)first(root(), WebView.class);
		ShadowWebView shadow = shadowOf(webView);
		String page = webView.getUrl();
		String url = name;
		try
		{
			String html = new String(Files.readAllBytes(new File(page.replace("file://", "")).toPath()), StandardCharsets.UTF_8);
			Matcher matcher = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(html);
			while (matcher.find())
			{
				if (matcher.group(2).equalsIgnoreCase(name) || matcher.group(1).equals(name))
					url = matcher.group(1);
			}
		}
		catch (Exception e)
		{
			// Not a page file: the name is taken as the address.
		}
		if (!url.contains(":"))
			url = page.substring(0, page.lastIndexOf('/') + 1) + url;
		// Robolectric's WebView keeps no history of its own: the launcher records the navigations.
		if (webView.copyBackForwardList().getSize() == 0)
			shadow.pushEntryToHistory(page);
		// The app's WebViewClient decides first. When it takes the URL over, nothing is loaded and
		// no history is added.
		if (!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, url))
		{
			// Skips reloading the address already shown, but still records the step in the
			// history.
			if (!url.equals(shadow.getLastLoadedUrl()))
				webView.loadUrl(url);
			shadow.pushEntryToHistory(url);
		}
	}

	private void png(String fileName)
	{
		// With nothing over the tabs, the whole MainActivity window is drawn, tabs included;
		// otherwise the front activity's window is drawn.
		View view = (_started.isEmpty() ? _main : front()).getWindow().getDecorView();
		// At least 1x1, because createBitmap rejects a zero size on a window that was never laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try
		{
			FileOutputStream out = new FileOutputStream(fileName);
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private View root()
	{
		return front().getWindow().getDecorView();
	}

	/** What the screen shows: tabs, texts, list rows, dialog, page and intents sent out. */
	public String describe()
	{
		StringBuilder out = new StringBuilder();
		if (_main.isFinishing())
			out.append("app closed\n");
		TabWidget tabs = _main.getTabHost().getTabWidget();
		out.append("tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++)
		{
			Drawable background = tabs.getChildAt(i).getBackground();
			// A tab counts as green only when its background is a plain ColorDrawable of exactly
			// this color.
			boolean green = background instanceof ColorDrawable && ((ColorDrawable)background).getColor() == 0xFF5C8E12;
			// The current tab is shown in brackets.
			out.append(i == _main.getTabHost().getCurrentTab() ? " [" : " ").append(texts(tabs.getChildAt(i)).trim())
					.append(green ? "(green)" : "").append(i == _main.getTabHost().getCurrentTab() ? "]" : "");
		}
		out.append("\nscreen: ").append(front().getClass().getSimpleName()).append('\n');
		describe(root(), out);
		Dialog dialog = openDialog();
		// ProgressDialog is itself an AlertDialog, so it is tested first and reported by kind
		// only.
		if (dialog instanceof ProgressDialog)
			out.append("dialog: progress\n");
		else if (dialog != null)
		{
			out.append("dialog: ").append(shadowOf((android.app.AlertDialog)dialog).getMessage());
			for (int which : new int[] {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE})
			{
				Button button = ((android.app.AlertDialog)dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE)
					out.append(" [").append(button.getText()).append(']');
			}
			out.append('\n');
		}
		for (String intent : _sentIntents)
			out.append("intent: ").append(intent).append('\n');
		// Cleared here, so each outgoing intent appears in exactly one description.
		_sentIntents.clear();
		return out.toString();
	}

	private void describe(View view, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Lists and web views are described as a whole and their children are not walked. EditText
		// and CompoundButton are tested before their superclasses TextView and Button.
		if (view instanceof ListView)
		{
			ListView listView = (ListView)view;
			for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++)
			{
				View row = listView.getAdapter().getView(i, null, listView);
				// A row counts as selected when its title background equals the gray color, which
				// ContactsAdapter gives to the selected contact.
				View title = row.findViewById(com.velderex.MCC_Hardenberg.R.id.title);
				Drawable background = title == null ? null : title.getBackground();
				boolean selected = background instanceof ColorDrawable && ((ColorDrawable)background).getColor() == row.getResources().getColor(com.velderex.MCC_Hardenberg.R.color.gray);
				out.append("row ").append(i).append(": ").append(texts(row).trim()).append(selected ? " (selected)" : "").append('\n');
			}
		}
		else if (view instanceof WebView)
		{
			String page = ((HostShadows.RecordingWebView)Shadow.extract(view)).page;
			if (page != null && page.length() > 0)
				out.append("page: ").append(page.startsWith("file:") ? page : page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
		}
		else if (view instanceof EditText)
			out.append("field ").append(((EditText)view).getHint()).append(": ").append(((EditText)view).getText()).append('\n');
		else if (view instanceof CompoundButton)
			out.append(((CompoundButton)view).isChecked() ? "(x) " : "( ) ").append(((CompoundButton)view).getText()).append('\n');
		else if (view instanceof Button)
			out.append("button: ").append(((Button)view).getText()).append('\n');
		else if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			out.append("text: ").append(((TextView)view).getText()).append('\n');
		else if (view instanceof ViewGroup)
		{
			// Only groups that are none of the types above are walked.
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				describe(((ViewGroup)view).getChildAt(i), out);
		}
	}

	private static String texts(View view)
	{
		// Each text gets a trailing space so neighbouring texts stay apart; callers trim the end.
		if (view instanceof TextView)
			return ((TextView)view).getText() + " ";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				text.append(texts(((ViewGroup)view).getChildAt(i)));
		}
		return text.toString();
	}

	/** The session that main() runs under Robolectric: commands from standard input. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session
	{
		@Test
		public void run() throws Exception
		{
			Launcher launcher = Launcher.start();
			System.out.print(launcher.describe());
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			System.out.print("> ");
			System.out.flush();
			// Stops at the end of input or at a quit line. A RuntimeException from one command is
			// printed, and the session goes on.
			while ((line = reader.readLine()) != null && !line.trim().equals("quit"))
			{
				try
				{
					System.out.print(launcher.run(line));
				}
				catch (RuntimeException e)
				{
					System.out.println("error: " + e);
					e.printStackTrace();
				}
				System.out.print("> ");
				System.out.flush();
			}
		}
	}

	public static void main(String[] args)
	{
		// Set before JUnitCore starts the Robolectric runner, which reads it at start-up.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Runs only the Session test; the exit code is 0 when it passed.
		boolean ok = new JUnitCore().run(Request.method(Session.class, "run")).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}
}
