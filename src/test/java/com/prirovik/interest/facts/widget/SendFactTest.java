/*
 * Checks the send tab's length validation and its confirmation dialog. AppTestCase.send types a
 * text, taps send and returns the message of the latest dialog.
 */
package com.prirovik.interest.facts.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SendFactTest extends AppTestCase {
    /**
     * Returns length copies of one Cyrillic letter; text(3) is three of them. Length counts chars,
     * so a non-ASCII letter does not change the count.
     */
    static String text(int length) {
        return new String(new char[length]).replace('\0', 'ф');
    }

    @Test
    public void factsOutsideTheLengthBoundsGetTheirErrorDialog() {
        // Tab 1 is the send tab.
        SendFactActivity send = tab(launch(), 1);
        assertEquals(context.getString(R.string.validation_short_error), send(send, ""));
        // Both the empty text and a 29-char text are too short, a 5001-char text is too long, and
        // 5000 chars is accepted; with the 30-char case below, the accepted range is 30 to 5000
        // chars.
        assertEquals(context.getString(R.string.validation_short_error), send(send, text(29)));
        assertEquals(context.getString(R.string.validation_long_error), send(send, text(5001)));
        assertEquals(context.getString(R.string.after_send_fact), send(send, text(5000)));
    }

    @Test
    public void aValidFactIsConfirmedAndOkClearsTheField() {
        SendFactActivity send = tab(launch(), 1);
        assertEquals(context.getString(R.string.after_send_fact), send(send, text(30)));
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button clears the text field; after the looper idles, the dialog is no
        // longer showing.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", ((TextView) send.findViewById(R.id.user_message)).getText().toString());
        assertFalse(confirmation.isShowing());
    }
}
