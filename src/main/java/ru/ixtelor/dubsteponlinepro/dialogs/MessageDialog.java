/*
 * Shows a single text message with an OK button that can report back to the hosting activity.
 * showText packs the text and a callback id into arguments, and onCreate reads them back. The OK
 * handler dismisses the dialog and, for a positive id, calls onCallback on the activity if it
 * implements MessageCallback. The theme is applied on start and on event 4.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;
import ru.ixtelor.dubsteponlinepro.utils.StringUtils;

import unnamed.DensityUtils;

public class MessageDialog extends BaseDialogFragment {
	private static final String TAG = "MessageDialog";

	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.MessageDialog";

	private String message;
	private int callbackId;

	public static int getCallbackId(MessageDialog dialog) {
		return dialog.callbackId;
	}

	public static void showResource(FragmentManager fragmentManager, int textRes, int callbackId) {
		// The resource is turned into text through DensityUtils.getString and then follows the
		// same path as plain text.
		showText(fragmentManager, DensityUtils.getString(textRes), callbackId);
	}

	public static void showText(FragmentManager fragmentManager, String text, int callbackId) {
		// Empty text shows nothing at all, so the caller gets neither a dialog nor a callback.
		if (StringUtils.isEmpty(text)) return;

		Bundle args = new Bundle();
		args.putString("_text", text);
		args.putInt("_callback_id", callbackId);
		MessageDialog dialog = new MessageDialog();
		dialog.setArguments(args);
		dialog.show(fragmentManager, FRAGMENT_TAG);
	}

	private void applyTheme() {
		int theme = AppSettings.getThemeId();
		ColorUtils.applyTheme(getView(), theme);
	}

	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			applyTheme();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		message = args.getString("_text");
		callbackId = args.getInt("_callback_id");
		// A dialog whose arguments hold no text closes instead of showing an empty message.
		if (StringUtils.isEmpty(message)) dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_message, container, false);

		((TextView) v.findViewById(R.id.dialog_message_text)).setText(message);
		v.findViewById(R.id.dialog_message_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();

				Activity activity = getActivity();
				// Ids of zero or below mean no callback; e.g. id 0 only closes the dialog, while
				// id 3 calls onCallback(3) on an activity implementing MessageCallback.
				if (getCallbackId(MessageDialog.this) > 0) {
					if (activity instanceof MessageCallback)
						((MessageCallback) activity).onCallback(getCallbackId(MessageDialog.this));
				}
			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		applyTheme();
	}

	public interface MessageCallback {
		void onCallback(int callbackId);
	}
}
