/*
 * Shows a dialog with a "yes" button and a "later" button, both of which dismiss it. "Yes" also
 * calls onUpgradeRequested on the host activity when it implements UpgradeListener. The theme tint
 * is applied to the view at onStart and again whenever event 4 reaches onDialogEvent.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ixtelor.dubsteponline.activities.BaseActivity;

import unnamed.NotificationHelper;
import unnamed.R;
import unnamed.TintUtils;

public class NotFreeFeatureErrorDialog extends BaseDialogFragment {
	private static final String TAG = NotFreeFeatureErrorDialog.class.getSimpleName();

	/**
	 * The tag comes from the class name, so renaming the class changes the tag.
	 */
	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro." + TAG;

	/**
	 * Each call creates a new dialog, shown through the activity's fragment manager under
	 * FRAGMENT_TAG.
	 */
	public static void show(BaseActivity activity) {
		NotFreeFeatureErrorDialog dialog = new NotFreeFeatureErrorDialog();
		dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
	}

	private void applyTheme() {
		View v = getView();
		// Events can arrive before or after the view exists; they are ignored then.
		if (v == null) return;
		int theme = NotificationHelper.getThemeId();
		TintUtils.applyTint(v, theme);
	}

	@Override
	public void onDialogEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			applyTheme();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Event id 4 is the only one onDialogEvent reacts to, and it is set before super.onCreate
		// runs.
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.notfreefeature_error_dialog, container, false);

		v.findViewById(R.id.notfreefeature_error_dialog_yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog is dismissed first, then the host is notified.
				dismiss();

				Activity activity = getActivity();
				// The upgrade request goes only to hosts that implement UpgradeListener.
				if (activity instanceof UpgradeListener)
					((UpgradeListener)activity).onUpgradeRequested();
			}
		});
		v.findViewById(R.id.notfreefeature_error_dialog_later).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The view exists by onStart, so this first tint always finds a view.
		applyTheme();
	}

	/**
	 * Host activities implement this to receive the "yes" choice; other hosts get only the
	 * dismissal.
	 */
	public interface UpgradeListener {
		void onUpgradeRequested();
	}
}
