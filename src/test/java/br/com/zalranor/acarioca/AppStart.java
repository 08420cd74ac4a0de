/*
 * Resets Parse and the app's statics, builds HomeActivity under Robolectric, and waits for the
 * drawer to fill. It then prints the visible text of each drawer row and of the home content.
 */
package br.com.zalranor.acarioca;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's start under Robolectric (its host): HomeActivity against the running local backend,
 * printing what its screen shows. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Backend.reset();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		try {
			Backend.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// A count above two is taken as the sign that the categories have reached the
					// drawer.
					return drawer.getAdapter().getCount() > 2;
				}
			});
		} catch (AssertionError e) {
			System.out.println("(the categories did not load: is the backend running?)");
		}
		// Idles the main looper once, then gives background work half a second before printing.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Thread.sleep(500);
				return true;
			}
		});
		System.out.println("== drawer ==");
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			// Joins the texts of one row, each of which texts ends with a newline and indent, into
			// a single line separated by " / ".
			System.out.println("  " + texts(row, new StringBuilder()).toString().trim().replace("\n  ", " / "));
		}
		System.out.println("== home ==");
		System.out.println(texts(home.findViewById(R.id.content_frame), new StringBuilder()));
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each TextView's text is followed by a new indented line, except when the TextView is
			// also a ViewGroup, whose children come next.
			out.append(((TextView) view).getText()).append(view instanceof ViewGroup ? "" : "\n  ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}
}
