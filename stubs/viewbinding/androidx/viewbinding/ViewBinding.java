// Stand-in for androidx.viewbinding (not served by the registry here): the one member the app calls.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one inflated layout. */
public interface ViewBinding {
    /** The root view of the layout. */
    View getRoot();
}
