/*
 * Edits clinic services through PutServices. A service number the backend does not know gets the
 * error toast, and a known one gets "Done..".
 */
package com.valdenia;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PutServicesTest {
    private static void update(Activity form, String id, String text) {
        ((EditText) form.findViewById(R.id.ID)).setText(id);
        ((EditText) form.findViewById(R.id.Text)).setText(text);
        form.findViewById(R.id.Update).performClick();
    }

    @Test
    public void editsAServiceAndRefusesAnUnknownOne() throws Exception {
        Backend.start();
        Activity form = Robolectric.setupActivity(PutServices.class);
        update(form, "14", "Whitening");
        // The update answers asynchronously, so the toast is polled for rather than read at once.
        Backend.waitFor(() -> "Error Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        update(form, "13", "Whitening");
        Backend.waitFor(() -> "Done..".equals(ShadowToast.getTextOfLatestToast()));
    }
}
