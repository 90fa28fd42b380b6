// Stand-in for mediarouter-v7, written for this project's build; not the real library.
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

/** The dialog that controls a connected route; hosts find and dismiss it like any dialog fragment. */
public class MediaRouteControllerDialogFragment extends DialogFragment {
}
