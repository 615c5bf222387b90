package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TrackSearchDialogItemBinding implements ye0 {
    @lQ
    public final RelativeLayout rootView;

    @lQ
    public final TextView textLabel;

    public TrackSearchDialogItemBinding(@lQ RelativeLayout rootView, @lQ TextView textLabel) {
        this.rootView = rootView;
        this.textLabel = textLabel;
    }

    @Override
    @lQ
    public RelativeLayout b() {
        return rootView;
    }

    @lQ
    public static TrackSearchDialogItemBinding bind(@lQ View rootView) {
        
        // Fails fast, naming the resource, instead of building a binding with a null label.
        int id = R.id.dialog_item_text_label;
        TextView textLabel = ze0.a(rootView, id);
        if (textLabel == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a RelativeLayout, otherwise this throws ClassCastException.
        return new TrackSearchDialogItemBinding((RelativeLayout) rootView, textLabel);
    }

    @lQ
    public static TrackSearchDialogItemBinding inflate(@lQ LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @lQ
    public static TrackSearchDialogItemBinding inflate(@lQ LayoutInflater inflater, @MQ ViewGroup parent, boolean attachToParent) {
        // Never attached here, because attaching would return the parent; adding it afterwards
        // lets bind get the inflated root. The parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.track_search_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
