/*
 * Shows the main-menu step of the help overlay, whose layout holds its own DrawerLayout. The
 * try-yourself hint fades in after 3.5 s; the side-menu text and next button stay hidden until
 * that drawer opens, then fade in, and onViewStateRestored shows them again when the drawer comes
 * back already open. The next button opens FingerMenuHelpDialog and dismisses this dialog 500 ms
 * later, and event 4 re-tints the view with the current theme color.
 */
package ru.ixtelor.dubsteponline.dialogs.help;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import ru.ixtelor.dubsteponline.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.TaskBody;
import unnamed.ThemeColors;
import unnamed.Resources2;
import unnamed.TintUtils;

public class MainMenuHelpDialog extends BaseDialogFragment {
	public static final String MAIN_MENU_NAME = "MainMenuHelpDialog", MAIN_MENU_FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro." + MAIN_MENU_NAME;

	public MainMenuHelpDialog() {
		super();
	}

	/**
	 * Creates a fresh instance and shows it under MAIN_MENU_FRAGMENT_TAG.
	 */
	public static void display(@NonNull FragmentManager fragmentManager) {
		MainMenuHelpDialog fragment = new MainMenuHelpDialog();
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

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Registers for event 4, handled in onDialogEvent, before the base onCreate runs.
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(Resources2.Layout.help_overlay_main_menu, container, false);
		final View tryYourselfHint = fragmentView.findViewById(Resources2.Id.help_overlay_try_yourself_hint);
		final View nextBtn = fragmentView.findViewById(Resources2.Id.help_overlay_next_btn);
		final View sideMenuText = fragmentView.findViewById(Resources2.Id.main_menu_help_side_menu_text);

		// Reachable only after the drawer has opened, since the button is invisible until then.
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FingerMenuHelpDialog.display(getFragmentManager());
				// The next dialog is shown first and this one dismissed half a second later, so
				// the two overlap briefly instead of leaving a gap.
				MT.postToUiDelayed(new TaskBody() {
					@Override
					public void execute() {
						dismissAllowingStateLoss();
					}
				}, 500);
			}
		});

		// Both stay hidden, whatever the layout sets, until the drawer opens.
		nextBtn.setVisibility(View.INVISIBLE);
		sideMenuText.setVisibility(View.INVISIBLE);

		// The hint fades in over 3500 to 4500 ms only on first creation, held at alpha 0 until
		// then by fill-before.
		if (savedInstanceState == null) {
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setStartOffset(3500);
			animation.setFillBefore(true);
			animation.setDuration(1000);
			animation.setInterpolator(new DecelerateInterpolator());
			tryYourselfHint.startAnimation(animation);
		}

		// The drawer is the one in this dialog's own layout, under the activity_root id.
		DrawerLayout drawerLayout = fragmentView.findViewById(Resources2.Id.activity_root);

		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				sideMenuText.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);

				// Text fades in at once over 1000 ms; the next button waits 3000 ms, then fades in
				// over the following 1000 ms.
				Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setFillBefore(true);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setInterpolator(new DecelerateInterpolator());
				sideMenuText.startAnimation(alphaAnimation);
				
				alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setStartOffset(3000);
				alphaAnimation.setFillBefore(true);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setInterpolator(new DecelerateInterpolator());
				nextBtn.startAnimation(alphaAnimation);
			}

			// Closing the drawer hides nothing, so once shown the text and button stay visible.
			@Override public void onDrawerClosed(@NonNull View drawerView) {}
			@Override public void onDrawerStateChanged(int newState) {}
			@Override public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}
		});

		return fragmentView;
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// A drawer restored open, e.g. after a rotation, fires no onDrawerOpened, so both are
		// shown here.
		DrawerLayout drawerLayout = getView().findViewById(Resources2.Id.activity_root);
		// Only the left drawer is checked, matching Gravity.LEFT.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			getView().findViewById(Resources2.Id.main_menu_help_side_menu_text).setVisibility(View.VISIBLE);
			getView().findViewById(Resources2.Id.help_overlay_next_btn).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Dialog dialog = getDialog();
		// Not cancelable, so the dialog closes only through the next button's delayed dismiss.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(Resources2.Style.AlphaTransitionDialogAnimation);
		
		View view = getView();
		TintUtils.applyTint(view, ThemeColors.currentColor());
	}
}
