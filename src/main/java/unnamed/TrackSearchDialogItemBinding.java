/*
 * Binds the track_search_dialog_item layout: a RelativeLayout root holding one required TextView.
 * The inflate methods create the view and pass it to bind. bind finds the label by ID and wraps
 * both views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TrackSearchDialogItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView textLabel;

    public TrackSearchDialogItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView textLabel) {
        this.rootView = rootView;
        this.textLabel = textLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrackSearchDialogItemBinding bind(@NonNull View rootView) {
        
        // The label is the only child view that is looked up; the binding holds no other views.
        int id = R.id.dialog_item_text_label;
        TextView textLabel = ViewBindings.findChildViewById(rootView, id);
        // A layout without the label fails at once, naming the missing ID's resource.
        if (textLabel == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast assumes the layout's root is a RelativeLayout; any other root throws
        // ClassCastException.
        return new TrackSearchDialogItemBinding((RelativeLayout) rootView, textLabel);
    }

    @NonNull
    public static TrackSearchDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrackSearchDialogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.track_search_dialog_item, parent, false);
        if (attachToParent) {
            // The root is attached only after inflation. With attachToParent true and a null
            // parent, this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

}
