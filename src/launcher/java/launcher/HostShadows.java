/*
 * Robolectric shadows that the test setup loads by name. The four empty tab shadows implement
 * nothing, so the framework's own TabActivity, ActivityGroup and TabHost code runs. The WebView
 * shadow keeps ShadowWebView's recording and adds a field holding the page now shown, which
 * Launcher.describe reads through Shadow.extract. The sandbox shadow answers false for every
 * intent, so Robolectric never sends an activity start there.
 */
package launcher;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric shadows named in robolectric.properties. Robolectric's own shadows of the tab
 * classes replace the framework's behaviour (no tabs, no child activities); these empty ones keep
 * the framework's code, so MainActivity's intent tabs start their activities as on a device.
 */
public class HostShadows
{
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity
	{
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity
	{
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	/** Remembers what a WebView shows now: the address loaded last, or the HTML given last. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		/**
		 * Null until the first load. After loadUrl or goBack it holds an address, and after either
		 * loadData call it holds raw HTML. Launcher prints a value starting with file: as it is
		 * and strips the tags from anything else.
		 */
		public String page;

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers)
		{
			super.loadUrl(url, headers);
			page = url;
		}

		@Implementation
		protected void loadData(String data, String mimeType, String encoding)
		{
			super.loadData(data, mimeType, encoding);
			page = data;
		}

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
		{
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			page = data;
		}

		@Implementation
		protected void goBack()
		{
			super.goBack();
			// Read after super.goBack has run, so page follows whatever address the shadow reports
			// once the step back is done.
			page = getUrl();
		}
	}

	/** No intent of this app is meant for the SDK sandbox. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			return false;
		}
	}
}
