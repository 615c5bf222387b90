/*
 * Lists the available audio output endpoints as radio-style rows. When a different endpoint is
 * tapped, it is stored as the selected one and the player restarts on it. Each row carries its
 * Endpoint as the view tag, which the click handler reads back. The current endpoint is captured
 * once, when the view is built, and is used both for the checked mark and for the no-change test.
 * The tint is applied in onStart and again on event 4.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.AudioEndpoints;
import unnamed.AudioEndpoints.Endpoint;
import unnamed.NoisePlayer;
import unnamed.Resources2;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class AudioEndpointDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.AudioEndpointDialog";
	public static final String TAG = "AudioEndpointDialog";

	public static void show(Activity activity) {
		final AudioEndpointDialog dlg = new AudioEndpointDialog();
		dlg.show(activity.getFragmentManager(), DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				TintUtils.applyTint(getView(), ThemeColors.currentColor());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(Resources2.Layout.audio_endpoint_dialog, container, false);

		LinearLayout itemsContainer = (LinearLayout) root.findViewById(Resources2.Id.dialog_items_container);

		List<Endpoint> endpoints = AudioEndpoints.getAll();
		final Endpoint currentEndpoint = AudioEndpoints.getCurrent();

		for (Endpoint endpoint : endpoints) {
			View item = inflater.inflate(Resources2.Layout.audio_endpoint_dialog_item, itemsContainer, false);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing with state loss allowed means a tap that arrives after the
					// activity saved its state does not throw.
					dismissAllowingStateLoss();

					Endpoint selectedEndpoint = (Endpoint) v.getTag();

					// If user selected the same endpoint
					if (selectedEndpoint.equals(currentEndpoint)) {
						// Returning here avoids restarting playback when nothing changed. The test
						// uses Endpoint.equals against the endpoint that was current when the
						// dialog was built.
						return;
					}

					// The selection is stored by id before the player is switched, so the saved
					// choice already matches when playback restarts.
					AudioEndpoints.setSelected(selectedEndpoint.getId());

					NoisePlayer.setEndpointAndRestart(selectedEndpoint);
				}
			});
			item.setTag(endpoint);
			TextView text = (TextView) item.findViewById(Resources2.Id.dialog_item_text_label);
			ImageView img = (ImageView) item.findViewById(Resources2.Id.dialog_item_check);
			text.setText(endpoint.getName());

			if (endpoint.equals(currentEndpoint)) {
				img.setImageResource(Resources2.Drawable2.ic_radio_button_checked_black_24dp);
			} else {
				img.setImageResource(Resources2.Drawable2.ic_radio_button_unchecked_black_24dp);
			}

			itemsContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		TintUtils.applyTint(getView(), ThemeColors.currentColor());
	}
}
