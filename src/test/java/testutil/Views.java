/*
 * Depth-first search for the first shown view that matches a test.
 */
package testutil;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Predicate;

public final class Views {
	private Views() {
	}

	/** The first shown view that the test matches, depth first. */
	public static View find(View root, Predicate<View> test) {
		// A hidden view is still searched, but its children are not shown either, so nothing below
		// it matches.
		if (root.isShown() && test.test(root))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
