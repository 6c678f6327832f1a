// Stands in for the lookup behind the kotlin-android-extensions accessors: a view of the fragment's layout, or null
// once the fragment has no view, as the plug-in's accessors give it.
package kotlinx.android.synthetic;

import android.support.v4.app.Fragment;
import android.view.View;

public final class FragmentViews {
	private FragmentViews() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Fragment fragment, int id) {
		View view = fragment.getView();
		return view == null ? null : (T) view.findViewById(id);
	}
}
