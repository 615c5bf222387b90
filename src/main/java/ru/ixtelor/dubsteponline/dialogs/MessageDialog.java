package ru.ixtelor.dubsteponline.dialogs;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.AppFiles;
import unnamed.Resources2;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class MessageDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.MessageDialog";
	public static final String TAG = "MessageDialog";

	public interface MessageCallback {
		/**
		 * Gets called when user presses Ok button
		 *
		 * @param requestCode request code that was passed to show() method
		 */
		void onMessageAction(int requestCode);
	}

	/**
	 * Resolves the resource and delegates, so an empty string shows nothing.
	 */
	public static void showResource(FragmentManager fragmentManager, int textRes, int callbackId) {
		show(fragmentManager, AppFiles.getString(textRes), callbackId);
	}

	/**
	 * Shows a dialog with specified text and single Ok button. If a text is empty - no dialog will be shown.
	 * The result is returned to the attached Activity, which can implement
	 * {@code MessageDialog.MessageCallback} for that.
	 *
	 * @param fragmentManager fragment manager to show the dialog with
	 * @param text            text to show
	 * @param callbackId      id that will be passed to {@code onMessageAction()} callback when Ok gets pressed.
	 *                        You can pass '0' if you dont want a callback (in this case even activity attached
	 *                        won't get a call)
	 */
	public static void show(FragmentManager fragmentManager, String text, int callbackId) {
		if (StringUtils.isEmpty(text)) {
			// Show no dialog if there's no text to show.
			// And don't send callback to an Activity
			return;
		}

		Bundle args = new Bundle();
		args.putString("_text", text);
		// These keys are read back in onCreate(), which keeps text and id across recreation.
		args.putInt("_callback_id", callbackId);

		MessageDialog dialog = new MessageDialog();
		dialog.setArguments(args);
		dialog.show(fragmentManager, DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				refreshView();
		}
	}

	private void refreshView() {
		TintUtils.applyTint(getView(), ThemeColors.currentColor());
	}

	public String text;
	public int callbackId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		text = args.getString("_text");
		callbackId = args.getInt("_callback_id");

		// Nothing to show without text
		if (StringUtils.isEmpty(text)) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(Resources2.Layout.message_dialog, container, false);

		TextView tv = (TextView) root.findViewById(Resources2.Id.activity_text);
		tv.setText(text);


		root.findViewById(Resources2.Id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				// Send callback to attached activity if it implements the listener interface
				Activity activity = getActivity();
				// An id of 0 or less means no callback, even if the activity implements
				// MessageCallback.
				if (callbackId > 0 && activity instanceof MessageCallback) {
					((MessageCallback) activity).onMessageAction(callbackId);
				}
			}
		});

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		refreshView();
	}
}
