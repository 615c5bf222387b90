/*
 * Lists the available audio endpoints and switches output to the one the user taps. onCreateView
 * inflates a row per endpoint from AudioEndpoints.getAll, tags each row with its endpoint and
 * marks the one equal to AudioEndpoints.getCurrent. A tap dismisses the dialog and, if a different
 * endpoint was picked, records its id as current and hands it to AudioRouter. The theme is applied
 * on start and on event 4.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.audio.AudioRouter;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.data.AudioEndpoints;
import ru.ixtelor.dubsteponlinepro.data.AudioEndpoints.AudioEndpoint;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class AudioEndpointDialog extends BaseDialogFragment {
	private static final String TAG = "AudioEndpointDialog";
	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.AudioEndpointDialog";

	public static void show(Activity activity) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		new AudioEndpointDialog()
			.show(fragmentManager, FRAGMENT_TAG);
	}

	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			ColorUtils.applyTheme(getView(), AppSettings.getThemeId());
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Set before super.onCreate, where the base class registers its listener for these ids.
		setEventIds(4);
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.dialog_audio_endpoint, container, false);
		LinearLayout content = (LinearLayout) root.findViewById(R.id.dialog_audio_endpoint_content);

		List<AudioEndpoint> endpoints = AudioEndpoints.getAll();
		// Read once when the view is built; clicks compare against this value, not a fresh read.
		final AudioEndpoint current = AudioEndpoints.getCurrent();

		for (AudioEndpoint endpoint : endpoints) {
			View item = inflater.inflate(R.layout.item_audio_endpoint, content, false);

			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Allows dismissal even after the activity has saved its state, where plain
					// dismiss would throw.
					dismissAllowingStateLoss();

					AudioEndpoint clickedEndpoint = (AudioEndpoint) v.getTag();
					// Picking the endpoint that was already current only closes the dialog.
					if (clickedEndpoint.equals(current)) return;
					AudioEndpoints.setCurrent(clickedEndpoint.getId());
					AudioRouter.route(clickedEndpoint);
				}
			});

			// The click handler reads the endpoint back from this tag rather than capturing the
			// loop variable.
			item.setTag(endpoint);

			TextView name = (TextView)item.findViewById(R.id.item_audio_endpoint_name);
			name.setText(endpoint.getName());

			ImageView mark = (ImageView) item.findViewById(R.id.item_audio_endpoint_mark);
			mark.setImageResource(endpoint.equals(current) ? R.drawable.ic_active : R.drawable.ic_disabled);

			content.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		ColorUtils.applyTheme(getView(), AppSettings.getThemeId());
	}
}
