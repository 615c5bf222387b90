package ru.ixtelor.dubsteponline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.ixtelor.dubsteponline.activities.MainActivity;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainScreenStarts() {
        ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog.markHelpSeen();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View play = activity.findViewById(R.id.btn_playstop);
        assertNotNull(play);
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
