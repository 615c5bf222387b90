/*
 * Shows the first step of the help overlay, fading in the first-words layer and later the button
 * layer, and keeps in default shared preferences whether the help sequence still needs to be
 * shown. showIfNeeded reads that preference through isHelpSeen; skip writes it through
 * markHelpSeen. Skip and next both dismiss this dialog 500 ms after they are pressed, by posting
 * SkipDismissTask or NextDismissTask to the UI thread; next first opens MainMenuHelpDialog.
 */
package ru.ixtelor.dubsteponline.dialogs.help;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.ThemeColors;
import unnamed.Resources2;
import unnamed.TintUtils;

public class FirstWordsHelpDialog extends BaseDialogFragment {
	public static final String MAIN_MENU_NAME = "MainMenuHelpDialog", MAIN_MENU_FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro." + MAIN_MENU_NAME;
	/**
	 * Preference key whose value is true, the default when absent, while the help sequence is
	 * still to be shown.
	 */
	public static final String PREF_SHOW_HELP_SEQUENCE = "show_help_sequence";

	public FirstWordsHelpDialog() {
		super();
	}

	/**
	 * Returns true only once false has been stored under the key, so a fresh install reads as not
	 * seen.
	 */
	public static boolean isHelpSeen() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance);
		return !sp.getBoolean(PREF_SHOW_HELP_SEQUENCE, true);
	}

	public static void markHelpSeen() {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so isHelpSeen returns true right after this call.
		PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).edit().putBoolean(PREF_SHOW_HELP_SEQUENCE, false).apply();
	}

	/**
	 * Does nothing once the help has been marked seen.
	 */
	public static void showIfNeeded(@NonNull FragmentManager fragmentManager) {
		if (isHelpSeen())
			return;

		FirstWordsHelpDialog fragment = new FirstWordsHelpDialog();
		fragment.show(fragmentManager, MAIN_MENU_FRAGMENT_TAG);
	}

	@Override
	public void onDialogEvent(int event, Object... args) {
		switch (event) {
			case 4: {
				TintUtils.applyTint(getView(), ThemeColors.currentColor());
			} break;
		}
	}

	/**
	 * Marks the help seen before notifying the app, then dismisses half a second later.
	 */
	public final void onSkipClicked(View view) {
		markHelpSeen();
		NoiseApp.onHelpSkipped();
		MT.postToUiDelayed(new SkipDismissTask(this), 500);
	}

	/**
	 * Unlike skip, this path writes no preference here; MainMenuHelpDialog is shown before this
	 * dialog is dismissed 500 ms later.
	 */
	public final void onNextClicked(View view) {
		MainMenuHelpDialog.display(getFragmentManager());
		MT.postToUiDelayed(new NextDismissTask(this), 500);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(Resources2.Layout.help_overlay_first_words, container, false);
		
		final FirstWordsHelpDialog owner = this;
		final View firstWordsLayer = fragmentView.findViewById(Resources2.Id.help_overlay_first_words);
		final View buttonsLayer = fragmentView.findViewById(Resources2.Id.layer_buttons);

		// Buttons are wired in code to the owner's public handlers.
		fragmentView.findViewById(Resources2.Id.help_overlay_skip_btn).setOnClickListener((view)->{ owner.onSkipClicked(view); });
		fragmentView.findViewById(Resources2.Id.help_overlay_next_btn).setOnClickListener((view)->{ owner.onNextClicked(view); });

		// Fades run only on first creation: the first-words layer over 1500 to 2500 ms and the
		// buttons over 5000 to 6000 ms, each held at alpha 0 until its offset by fill-before.
		if (savedInstanceState == null) {
			Animation firstWordsAnim = new AlphaAnimation(0.0f, 1.0f);
			firstWordsAnim.setStartOffset(1500);
			firstWordsAnim.setFillBefore(true);
			firstWordsAnim.setDuration(1000);
			firstWordsAnim.setInterpolator(new DecelerateInterpolator());
			firstWordsLayer.startAnimation(firstWordsAnim);

			Animation buttonsAnim = new AlphaAnimation(0.0f, 1.0f);
			buttonsAnim.setStartOffset(5000);
			buttonsAnim.setFillBefore(true);
			buttonsAnim.setDuration(1000);
			buttonsAnim.setInterpolator(new DecelerateInterpolator());
			buttonsLayer.startAnimation(buttonsAnim);
		}
		
		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Dialog dialog = getDialog();
		// Not cancelable, so the dialog closes only through skip or next.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(Resources2.Style.AlphaTransitionDialogAnimation);
		
		View view = getView();
		TintUtils.applyTint(view, ThemeColors.currentColor());
	}
}
