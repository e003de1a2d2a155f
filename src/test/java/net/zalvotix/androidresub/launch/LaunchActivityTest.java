package net.zalvotix.androidresub.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** With no server answering, the launch ends in the connection error dialog. */
    @Test
    public void noAnswerShowsConnectionError() throws Exception {
        System.setProperty(Client.SERVER_ADDRESS_SETTING, "http://127.0.0.1:9");
        try {
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Dialog dialog = null;
            for (int i = 0; i < 200 && dialog == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.dialog_message_cant_connect), message.getText().toString());
        } finally {
            System.clearProperty(Client.SERVER_ADDRESS_SETTING);
        }
    }
}
