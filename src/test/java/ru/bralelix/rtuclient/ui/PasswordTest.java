/*
 * Drives the change-password screen through its three fields and OK button, then checks the result
 * twice: in the toast the screen shows and in the password the server store holds for the account.
 * Tests that need a session sign in first through the base class. They submit with submit and then
 * wait with await for whichever asynchronous sign the case produces: the screen finishing or a
 * particular toast.
 */
package ru.bralelix.rtuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import ru.alloincognito.phone.R;

/** The change-password screen against the server stand-in. */
public class PasswordTest extends SignedInTest {

    /**
     * Builds a fresh activity on each call, fills the current, new and confirmation fields, and
     * clicks OK. The click only starts the work, so the caller must wait for any asynchronous
     * result itself.
     */
    private ChangePasswordActivity submit(String current, String next, String confirmation) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText(next);
        ((EditText) screen.findViewById(R.id.etConfirmation)).setText(confirmation);
        screen.findViewById(R.id.btnOk).performClick();
        return screen;
    }

    /**
     * Reads straight from the server's in-memory store, so it shows what the server accepted
     * rather than what the app believes.
     */
    private String serverPassword() {
        return server.store().users.get("bob").password;
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        signIn("bob", "bob-pass22");
        ChangePasswordActivity refused = submit("wrong", "bob-pass33", "bob-pass33");
        // Even a refused request ends with the screen finishing, so waiting on isFinishing is what
        // lets the toast check see the outcome.
        await(refused::isFinishing);
        assertEquals(refused.getString(R.string.terminal_operation_error), ShadowToast.getTextOfLatestToast());
        // The stored password must be unchanged after the refusal, because the second half submits
        // "bob-pass22" as the current password.
        assertEquals("bob-pass22", serverPassword());

        ChangePasswordActivity changed = submit("bob-pass22", "bob-pass33", "bob-pass33");
        await(changed::isFinishing);
        // the next sign-in takes the new password
        di().getConnectionManager().getClient().authenticate("bob", "bob-pass33").execute();
        assertEquals("bob-pass33", serverPassword());
    }

    @Test
    public void aTooEasyPasswordIsReportedAsSuchAndTheScreenStays() throws Exception {
        signIn("bob", "bob-pass22");
        ChangePasswordActivity screen = submit("bob-pass22", "abc", "abc");
        String tooEasy = screen.getString(R.string.password_too_easy);
        // The too-easy verdict arrives asynchronously, so the test waits for that exact toast text
        // rather than for the screen to finish, which must not happen here.
        await(() -> tooEasy.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tooEasy, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aNewPasswordThatDoesNotMatchItsConfirmationIsRefused() {
        // No sign-in happens here and nothing is awaited. The mismatch is therefore reported by
        // the screen itself, and the server's password stays "bob-pass22".
        ChangePasswordActivity screen = submit("bob-pass22", "bob-pass33", "bob-pass34");
        assertEquals(screen.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("bob-pass22", serverPassword());
    }
}
