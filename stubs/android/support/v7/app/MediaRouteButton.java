// Stand-in for mediarouter-v7, written for this project's build; not the real library.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cast button as a layout places it. The host shows or hides it as cast routes come and go;
 * routes come only from the stand-in cast manager's test calls, so it has no chooser to open.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
