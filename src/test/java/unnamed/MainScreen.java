package unnamed;

import org.robolectric.Robolectric;

import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog;

/** The main screen as the tests open it. */
public final class MainScreen {
    private MainScreen() {
    }

    /** Marks the help tour seen, so that it does not cover the screen, and opens the main screen. */
    public static MainActivity openHelpSeen() {
        FirstWordsHelpDialog.markHelpSeen();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
