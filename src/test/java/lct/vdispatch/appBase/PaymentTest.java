/*
 * Walks the saved-card flow screen by screen under Robolectric: from the booking drawer to the
 * payment chooser, then the card list, which asks for the PIN, and the card editor, and finally
 * picks the saved card for a trip. Each screen is reached with next from the activity that started
 * it. result waits for a child to finish and hands its result code and intent to the parent by
 * hand, so a child must be finished before its parent can react. type presses the real digit
 * buttons and status reads the PIN step label. addCard and cardCount read and write CreditCard
 * rows in the default Realm directly.
 */
package lct.vdispatch.appBase;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import io.realm.Realm;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.payments.SelectPaymentMethodActivity;
import lct.vdispatch.appBase.activities.payments.creditCards.CreditCardsActivity;
import lct.vdispatch.appBase.activities.payments.creditCards.editor.CreditCardEditorActivity;
import lct.vdispatch.appBase.activities.pin.PinActivity;
import lct.vdispatch.appBase.activities.submitTrip.SubmitTripActivity;
import lct.vdispatch.appBase.dtos.CreditCard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Saved cards behind the PIN, and paying a trip by card. */
public class PaymentTest extends AppTestBase {

    @Test
    public void addsACardAndSelectsItForATrip() throws Exception {
        // Starts signed in with a location set, so the booking screen can be set up and its drawer
        // used.
        signIn("2125550101");
        setLocation(LAT, LON);
        BookCabActivity book = Robolectric.buildActivity(BookCabActivity.class).setup().get();
        ((NavigationView) book.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Payment, 0);
        // The drawer's Payment item opens the payment chooser. The card row there opens the card
        // list, and the card list at once starts the PIN screen.
        SelectPaymentMethodActivity payment = next(book, SelectPaymentMethodActivity.class);
        payment.findViewById(R.id.lyCreditCard).performClick();
        CreditCardsActivity cards = next(payment, CreditCardsActivity.class);
        PinActivity pin = next(cards, PinActivity.class);
        // No PIN exists yet, so eight digits are a new four-digit PIN, 1234, followed by the same
        // four digits as its confirmation.
        type(pin, "12341234");
        result(pin, cards);
        // With no stored cards the list shows its empty view.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.empty).getVisibility());

        cards.findViewById(R.id.btnAdd).performClick();
        CreditCardEditorActivity editor = next(cards, CreditCardEditorActivity.class);
        ((TextView) editor.findViewById(R.id.edCardNumber)).setText("4242 4242 4242 4242");
        ((TextView) editor.findViewById(R.id.edExpMonth)).setText("12");
        ((TextView) editor.findViewById(R.id.edExpYear)).setText("2030");
        ((TextView) editor.findViewById(R.id.edCvc)).setText("123");
        editor.findViewById(R.id.btnSave).performClick();
        // Saving completes asynchronously, so the test polls until the editor finishes instead of
        // checking right after the click.
        waitFor(editor::isFinishing);
        ListView list = cards.findViewById(R.id.listView);
        // The list fills in later, after the new card is stored, so its row count is polled until
        // it reaches one.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row shows only the last four digits, not the full number.
        assertEquals("4242", ((TextView) row.findViewById(R.id.tvCardNumber)).getText().toString());
        // Month and year are joined as month/year, so 12 and 2030 become 12/2030.
        assertEquals("12/2030", ((TextView) row.findViewById(R.id.tvCardExpire)).getText().toString());
        // The brand icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.card_brand_visa, shadowOf(((android.widget.ImageView) row.findViewById(R.id.imgCardType))
                .getDrawable()).getCreatedFromResId());

        // The trip runs straight north, since the destination only adds 0.05 to the latitude.
        SubmitTripActivity submit = openSubmit("1 Main St", LAT, "9 Elm St", LAT + 0.05);
        submit.findViewById(R.id.lyPaymentMethod).performClick();
        SelectPaymentMethodActivity select = next(submit, SelectPaymentMethodActivity.class);
        select.findViewById(R.id.lyCreditCard).performClick();
        cards = next(select, CreditCardsActivity.class);
        pin = next(cards, PinActivity.class);
        // A PIN now exists, so the screen asks for it instead of offering to create one.
        assertEquals("Enter your PIN", status(pin));
        // Four digits are enough to unlock when the PIN is only checked.
        type(pin, "1234");
        result(pin, cards);
        ListView list2 = cards.findViewById(R.id.listView);
        waitFor(() -> list2.getChildCount() == 1);
        // Picking the stored card first shows a fee notice and does not return the card yet.
        list2.performItemClick(list2.getChildAt(0), 0, 0);
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("An additional fee of 3% will be charged for credit card payments.",
                ((TextView) fee.findViewById(android.R.id.message)).getText().toString());
        // Accepting the notice finishes the card list. Its result is then handed up in two steps,
        // card list to chooser and chooser to trip form, and that order is needed because the
        // chooser finishes only after it has the card list's answer.
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        result(cards, select);
        result(select, submit);
        // The chosen method is shown as the brand name plus the last four digits.
        assertEquals("Visa ending in 4242", ((TextView) submit.findViewById(R.id.tvPaymentMethod)).getText().toString());
    }

    @Test
    public void theCardsTrustTheirSavedPinCheckOnlyInTheSameProcess() throws Exception {
        signIn("2125550101");
        // The static flag is reached by reflection. Setting it to false makes the list act as if
        // it had just started in a new process.
        Field restoring = CreditCardsActivity.class.getDeclaredField("sIsAppRestoringNotFromDisk");
        restoring.setAccessible(true);
        restoring.set(null, false);
        // Right after setup, the list starts the PIN screen.
        ActivityController<CreditCardsActivity> controller = Robolectric.buildActivity(CreditCardsActivity.class).setup();
        PinActivity pin = next(controller.get(), PinActivity.class);
        type(pin, "12341234");
        // Once the PIN result is delivered, the card list holds on to the check.
        result(pin, controller.get());
        // Rotated: no PIN asked again.
        assertNull(shadowOf(controller.recreate().get()).getNextStartedActivity());

        // Restored from disk into a new process, where the flag starts false again.
        Bundle saved = new Bundle();
        // The saved state is what the system would keep for a process that is later killed and
        // brought back.
        controller.saveInstanceState(saved);
        // A new process starts with the static flag false again. Only the bundle carries over, and
        // that is not enough to skip the PIN.
        restoring.set(null, false);
        // Building a list from the saved bundle has to start the PIN screen again, and next
        // asserts that it does.
        next(Robolectric.buildActivity(CreditCardsActivity.class).setup(saved).get(), PinActivity.class);
    }

    @Test
    public void pinIsCreatedTwiceCountsWrongTriesAndWipesCards() {
        // With nothing stored, the PIN screen starts in create mode.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        assertEquals("Create a 4-digit PIN", status(pin));
        // The first four digits set the PIN and the next four are a confirmation that doesn't
        // match. The container shakes and the screen still asks for confirmation, so the PIN it
        // holds is still 1234.
        type(pin, "12345678");
        assertNotNull(pin.findViewById(R.id.pin_container).getAnimation());
        assertEquals("Confirm your PIN", status(pin));
        // A matching confirmation ends the screen with RESULT_OK.
        type(pin, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        // One wrong try shows how many tries remain, nine here.
        type(pin, "0000");
        assertEquals("Enter your PIN (9)", status(pin));
        type(pin, "1234");
        // The right PIN finishes the screen, and the counter starts over afterwards.
        assertTrue(pin.isFinishing());

        // A stored card is seeded so the test can later see that it gets wiped.
        addCard();
        pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        // The earlier success cleared the count, so no number appears.
        assertEquals("Enter your PIN", status(pin));
        // Thirty-six zeros make nine wrong four-digit tries, leaving one.
        type(pin, "000000000000000000000000000000000000");
        assertEquals("Enter your PIN (1)", status(pin));
        // The tenth wrong try deletes the PIN and the saved cards and returns to create mode.
        type(pin, "0000");
        assertEquals("Too many wrong attempts. Your PIN and saved cards were removed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Create a 4-digit PIN", status(pin));
        assertEquals(0, cardCount());

        // Eight digits again create a PIN, 4321, and confirm it, so the next screen asks for it.
        type(pin, "43214321");
        addCard();
        pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        // Forget opens a confirmation dialog. Its negative button is the one that does the wipe.
        pin.findViewById(R.id.btnForget).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cards are removed asynchronously, so the count is polled.
        waitFor(() -> cardCount() == 0);
        assertEquals("Create a 4-digit PIN", status(pin));
    }

    @Test
    public void editorRefusesEmptyFieldsAndARefusedCard() throws Exception {
        signIn("2125550101");
        CreditCardEditorActivity editor = Robolectric.buildActivity(CreditCardEditorActivity.class).setup().get();
        // Saving with every field blank shows a toast instead of contacting the server.
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Please fill in all card fields", ShadowToast.getTextOfLatestToast());
        ((TextView) editor.findViewById(R.id.edCardNumber)).setText("4242 4242 4242 4241");
        ((TextView) editor.findViewById(R.id.edExpMonth)).setText("12");
        ((TextView) editor.findViewById(R.id.edExpYear)).setText("30");
        ((TextView) editor.findViewById(R.id.edCvc)).setText("123");
        // This number differs from the accepted one only in its last digit, and the test server
        // refuses it. The year is given as two digits here.
        editor.findViewById(R.id.btnSave).performClick();
        // The refusal comes back asynchronously as a toast.
        waitFor(() -> "The card was refused".equals(ShadowToast.getTextOfLatestToast()));
        // A refused card keeps the editor open and stores nothing.
        assertFalse(editor.isFinishing());
        assertEquals(0, cardCount());
    }

    @Test
    public void disabledCashIsGreyAndATapDoesNothing() throws Exception {
        // The server setting has to be in place before sign-in, when settings are fetched.
        server.setSetting("cash_disabled", true);
        signIn("2125550101");
        SelectPaymentMethodActivity select = Robolectric.buildActivity(SelectPaymentMethodActivity.class,
                SelectPaymentMethodActivity.createIntent(app, true)).setup().get();
        View cash = select.findViewById(R.id.lyCash);
        // Half opacity is how the disabled cash row shows as grey.
        assertEquals(0.5f, cash.getAlpha(), 0);
        long t = SystemClock.uptimeMillis();
        // Real touch events are sent instead of performClick, which would call a click listener
        // even on a disabled view.
        cash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The main looper is idled because a View runs its click from a message posted on
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
        // If the tap had chosen cash, the chooser would be finishing.
        assertFalse(select.isFinishing());
    }

    /** Taps the digit buttons. */
    private static void type(PinActivity pin, String digits) {
        // Each character is pressed in order. An empty string presses nothing.
        for (char c : digits.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any text that contains the digit, ignoring case, such as a
            // step label with a count in it. The loop below therefore clicks only clickable views
            // whose text is exactly that digit.
            pin.getWindow().getDecorView().findViewsWithText(found, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            for (View v : found)
                if (v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(String.valueOf(c)))
                    v.performClick();
        }
    }

    private static String status(PinActivity pin) {
        return ((TextView) pin.findViewById(R.id.tvStepStatus)).getText().toString();
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void result(Activity child, Activity parent) {
        // Finishing may happen asynchronously, so the test waits for it first.
        waitFor(child::isFinishing);
        // The child's own start intent serves as the request the parent answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void addCard() {
        Realm realm = Realm.getDefaultInstance();
        // Creates one card with primary key 1 and last four digits 4242, inside a transaction as
        // Realm requires for writes.
        realm.executeTransaction(r -> r.createObject(CreditCard.class, 1L).setLast4("4242"));
        realm.close();
    }

    private static long cardCount() {
        Realm realm = Realm.getDefaultInstance();
        // Counts every stored card, then closes the instance before returning.
        long n = realm.where(CreditCard.class).findAll().size();
        realm.close();
        return n;
    }
}
