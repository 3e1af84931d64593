/*
 * Keeps fragmentTags in step with the fragment manager. The root is added without a back-stack
 * entry and every later push replaces the top with one, so the list always holds one tag more than
 * there are back-stack entries. Push, pop and pop-to-root each end by telling the new top
 * fragment, if it implements FragmentNavigationFragment, that it is active. Subclasses name the
 * container through getFragmentContainerId.
 */
package utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * A stack of fragments in one container: the first pushed fragment is the root, each later one
 * replaces the top and goes on the back stack, and Back pops it again.
 */
public abstract class FragmentNavigationActivity extends FragmentActivity
{
	/**
	 * Implemented by fragments that act when they become the top of the stack.
	 */
	public interface FragmentNavigationFragment
	{
		public void onBecomeActiveFragment();
	}

	protected boolean initialFragmentAdded = false;
	/** The tags of the stacked fragments, root first. */
	protected ArrayList<String> fragmentTags = new ArrayList<String>();

	public abstract int getFragmentContainerId();

	public void pushFragment(Fragment fragment, boolean animated)
	{
		// Default tags count up from the stack size: the root gets "fragment0" and the next push
		// "fragment1". After a pop, the number is given out again because its earlier holder is
		// gone.
		pushFragment(fragment, animated, "fragment" + fragmentTags.size());
	}

	public void pushFragment(Fragment fragment, boolean animated, String tag)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (animated)
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (initialFragmentAdded)
		{
			transaction.replace(getFragmentContainerId(), fragment, tag);
			transaction.addToBackStack(tag);
		}
		else
		{
			transaction.add(getFragmentContainerId(), fragment, tag);
			initialFragmentAdded = true;
		}
		transaction.commit();
		fragmentTags.add(tag);
		// Runs the commit now, so the fragment is in place before it is told it is active.
		getSupportFragmentManager().executePendingTransactions();
		becomeActive(fragment);
	}

	public void popFragment(boolean animated)
	{
		// The root is never popped; with a single tag this does nothing.
		if (fragmentTags.size() > 1)
		{
			fragmentTags.remove(fragmentTags.size() - 1);
			getSupportFragmentManager().popBackStackImmediate();
			becomeActive(getSupportFragmentManager().findFragmentByTag(fragmentTags.get(fragmentTags.size() - 1)));
		}
	}

	/**
	 * Pops every fragment that is on the back stack. A fragment that is still being pushed is not
	 * on it yet and stays.
	 */
	public void popToRootFragment(boolean animated)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0)
		{
			// With tags [fragment0, fragment1, fragment2] this leaves [fragment0]. Popping
			// inclusively from the first entry's id removes both back-stack entries.
			fragmentTags.subList(1, fragmentTags.size()).clear();
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			becomeActive(fragmentManager.findFragmentByTag(fragmentTags.get(0)));
		}
	}

	private void becomeActive(Fragment fragment)
	{
		if (fragment instanceof FragmentNavigationFragment)
			((FragmentNavigationFragment)fragment).onBecomeActiveFragment();
	}

	/**
	 * Back pops a pushed fragment; at the root it does what the activity does. The event is not
	 * read, since callers may pass null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && fragmentTags.size() > 1)
		{
			popFragment(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
