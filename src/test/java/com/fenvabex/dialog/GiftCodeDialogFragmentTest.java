/*
 * Tests the gift code dialog against a stub server: a code is typed into the dialog's text field
 * and redeemed with the positive button, and the callback's stage numbers are collected in
 * results. A valid code yields 1, 2 and 3 and closes the dialog. A blank code is refused before
 * any request. A code already used yields 1 and 3, keeps the dialog open and shows the
 * invalid-code toast.
 */
package com.fenvabex.dialog;

import static com.fenvabex.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;

import com.fenvabex.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {
    private StubServer server;
    private Activity activity;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the dialog as MainModule does for 108 and types the code. */
    private AlertDialog showAndType(String code) {
        GiftCodeDialogFragment.show(activity.getFragmentManager(), results::add);
        // The fragment transaction is posted, so the looper is idled before the fragment and its
        // dialog can be found by the tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("GiftCodeDialogFragment")).getDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class, null).setText(code);
        return dialog;
    }

    private void redeem(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aValidCodeIsVerifiedRedeemedAndFinished() {
        AlertDialog dialog = showAndType("snowflake");
        redeem(dialog);
        // 1 is reported on the click itself, before any answer; 2 and 3 follow once the server has
        // answered.
        assertEquals(Arrays.asList(1), results);
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList(1, 2, 3), results);
        assertFalse(dialog.isShowing());
        assertEquals("The gift code was redeemed.", ShadowToast.getTextOfLatestToast());
        // The redeem request is the last one sent, and its JSON body carries the code as typed.
        StubServer.Request sent = server.received().get(server.received().size() - 1);
        assertEquals("/gift_code/redeem", sent.path);
        assertTrue(sent.body.contains("\"code\":\"snowflake\""));
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        AlertDialog dialog = showAndType("  ");
        redeem(dialog);
        // Idling runs anything the click posted, so the empty results show that nothing was
        // started later either.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a gift code.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().stream().noneMatch(r -> r.path.equals("/gift_code/redeem")));
    }

    @Test
    public void aCodeIsValidOnce() {
        redeem(showAndType("ICEPALACE"));
        await(() -> results.size() == 3);
        // The first redeem of ICEPALACE uses the code up, and results is cleared so the second
        // attempt's stages are counted alone.
        results.clear();
        AlertDialog second = showAndType("ICEPALACE");
        redeem(second);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList(1, 3), results);
        assertTrue(second.isShowing());
        assertEquals("The gift code is invalid or has already been used.", ShadowToast.getTextOfLatestToast());
    }
}
