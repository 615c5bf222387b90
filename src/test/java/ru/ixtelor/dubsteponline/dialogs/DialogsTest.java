/*
 * Opens the app's simple dialogs one by one through their static show methods on the main screen,
 * and checks that each closes when its buttons are tapped. An empty message must not show a
 * dialog. The progress dialog must not be cancelable, and it must close by itself within 100 ms
 * after dismissDelayed. Every lookup idles the main looper first, because the fragment
 * transactions run there.
 */
package ru.ixtelor.dubsteponline.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.activities.MainActivity;
import unnamed.MainScreen;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private MainActivity activity;

    /**
     * Returns the fragment under the tag once pending main-looper work has run, or null when no
     * such fragment is added.
     */
    private DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the button of the dialog shown under the tag; it must close. */
    private void closes(String tag, int button) {
        // The dialog must already be shown; a null here fails with an exception rather than an
        // assertion.
        DialogFragment dialog = shown(tag);
        dialog.getView().findViewById(button).performClick();
        assertNull(shown(tag));
    }

    @Test
    public void eachOpensFromItsShowCallAndClosesByItsButtons() {
        activity = MainScreen.openHelpSeen();

        MessageDialog.show(activity.getFragmentManager(), "", 8926);
        assertNull(shown(MessageDialog.DIALOG_TAG));
        MessageDialog.show(activity.getFragmentManager(), "Hello", 8926);
        assertEquals("Hello", ((TextView) shown(MessageDialog.DIALOG_TAG).getView().findViewById(R.id.activity_text)).getText().toString());
        closes(MessageDialog.DIALOG_TAG, R.id.dialog_ok);
        // After OK, the latest permission request recorded by the activity's shadow must carry
        // this request code.
        assertEquals(7267, shadowOf(activity).getLastRequestedPermission().requestCode);

        ProgressDialog.show(activity);
        assertFalse(shadowOf(shown(ProgressDialog.DIALOG_TAG).getDialog()).isCancelable());
        ProgressDialog.dismissDelayed(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shown(ProgressDialog.DIALOG_TAG));

        LicenseErrorDialog.show(activity.getFragmentManager());
        // The license error dialog is shown twice, because each of its two buttons must dismiss it
        // on its own.
        closes(LicenseErrorDialog.DIALOG_TAG, R.id.license_error_dialog_retry);
        LicenseErrorDialog.show(activity.getFragmentManager());
        closes(LicenseErrorDialog.DIALOG_TAG, R.id.license_error_dialog_later);

        // The paid-feature dialog's show takes the activity itself rather than a FragmentManager;
        // it too is shown once per button.
        NotFreeFeatureErrorDialog.show(activity);
        closes(NotFreeFeatureErrorDialog.FRAGMENT_TAG, R.id.notfreefeature_error_dialog_yes);
        NotFreeFeatureErrorDialog.show(activity);
        closes(NotFreeFeatureErrorDialog.FRAGMENT_TAG, R.id.notfreefeature_error_dialog_later);
    }
}
