/*
 * Checks the free-credit claim, the purchase button and the account-disabling threshold on the
 * credits screen. Before each test a new Firebase account is created, and the login flag and that
 * account's uid are written to the preferences the screen reads. Each test drives the screen by
 * clicks and then compares three things: the balance the screen shows, the integer kept under
 * "currnetCredits_page" in preferences, and the value stored for the uid in the Firebase credits
 * tree. The last test also starts a local FaxServer to whitelist an account, and that server is
 * stopped after the test.
 */
package com.welrodor.simpleapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_EarnedCreditPage;
import com.renreria.tinyscanfree.MainThread;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import faxserver.FaxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fax credits, as the fax list's credits chip opens Activity_IapCredits for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    private FaxServer faxServer;

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        // commit() writes synchronously, so the login state is in place before any screen reads
        // it.
        preferences.edit().putBoolean("isLogin", true).putString("currentuseruid", FireBaseUtils.getCuurentUserUUID()).commit();
    }

    @After
    public void stopServer() {
        // faxServer is set only by the whitelist test; the other tests leave it null.
        if (faxServer != null) {
            faxServer.stop();
        }
    }

    private Activity_IapCredits openCredits() {
        Activity_IapCredits credits = Robolectric.buildActivity(Activity_IapCredits.class).setup().get();
        // Idling the main looper lets callbacks posted while the screen starts finish before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return credits;
    }

    private Integer storedCredits() {
        // An AtomicReference lets the anonymous listener hand its value back to this method.
        AtomicReference<Integer> value = new AtomicReference<>();
        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue(Integer.class));
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the listener's callback first; the method returns null if no callback
        // arrived or the node holds no value.
        return value.get();
    }

    @Test
    public void fifteenFreeCreditsAreClaimedAndShownBuyingStaysUnpaid() {
        Activity_IapCredits credits = openCredits();
        View free = credits.findViewById(R.id.iap_free_credits);
        assertEquals(View.VISIBLE, free.getVisibility());
        free.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must show "15" followed by the localized credits word, the Firebase node must
        // hold 15, and the free chip must be hidden.
        assertEquals("15 " + app.getString(R.string.credits), ((TextView) credits.findViewById(R.id.iapcredit)).getText().toString());
        assertEquals(Integer.valueOf(15), storedCredits());
        assertEquals(View.GONE, free.getVisibility());

        // The claim also starts the earned-credit page, which reports the grant in a dialog.
        Intent earned = shadowOf(credits).getNextStartedActivity();
        assertEquals(Activity_EarnedCreditPage.class.getName(), earned.getComponent().getClassName());
        Robolectric.buildActivity(Activity_EarnedCreditPage.class, earned).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add 15 credit success!", ((TextView) dialog.findViewById(R.id.checkin_msg_textview)).getText().toString());

        // A purchase attempt shows the failure toast and leaves the stored balance at 15; a
        // reopened screen still hides the free chip.
        credits.findViewById(R.id.onepricese).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.priceforfailure), ShadowToast.getTextOfLatestToast());
        assertEquals(15, preferences.getInt("currnetCredits_page", 0));
        assertEquals(View.GONE, openCredits().findViewById(R.id.iap_free_credits).getVisibility());
    }

    @Test
    public void aSecondClaimOfTheAccountIsRefusedOnAFreshInstall() {
        openCredits().findViewById(R.id.iap_free_credits).performClick();
        // Clearing only the local flags and balance simulates a fresh install; the account's
        // credits node keeps its 15.
        preferences.edit().remove("is_show_free15_credits").remove("user_get_free_creits").remove("currnetCredits_page").commit();

        Activity_IapCredits credits = openCredits();
        credits.findViewById(R.id.iap_free_credits).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second claim is refused with a toast, so both the server value and the local balance
        // stay at 15.
        assertEquals("You have already received 15 credits!", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(15), storedCredits());
        assertEquals(15, preferences.getInt("currnetCredits_page", 0));
    }

    @Test
    public void passing2250CreditsDisablesAnAccountTheFaxServerDoesNotWhiteList() throws Exception {
        // Starting from 2240, the claim of 15 brings the balance to 2255, which passes 2250;
        // "currnetuser_isable" then becomes 2, where the read default is 1.
        preferences.edit().putInt("currnetCredits_page", 2240).commit();
        Activity_IapCredits credits = openCredits();
        credits.findViewById(R.id.iap_free_credits).performClick();
        assertEquals(2, preferences.getInt("currnetuser_isable", 1));
        assertTrue(Utils.get_SDcard_download_text_isexis(credits, app, preferences));

        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret2");
        // The JSON the client is expected to store once it has fetched a white list containing
        // only the second account's uid.
        String whiteList = "[{\"userId\":\"" + FireBaseUtils.getCuurentUserUUID() + "\"}]";
        faxServer = FaxServer.start();
        faxServer.whiteList(FireBaseUtils.getCuurentUserUUID());
        // Clearing the preferences drops the first account's disabled flag before the balance is
        // set back to 2240.
        preferences.edit().clear().putInt("currnetCredits_page", 2240).commit();
        credits = openCredits();
        // Polls for up to 5000 ms until the fetched white list appears under "WHITE_USER_LIST"; it
        // has to be in place before the claim is made.
        MainThread.waitFor("the white list", 5_000, () -> whiteList.equals(SPStaticUtils.getString("WHITE_USER_LIST")));
        credits.findViewById(R.id.iap_free_credits).performClick();
        assertEquals(2255, preferences.getInt("currnetCredits_page", 0));
        // The same claim reaches 2255, but the whitelisted account stays at 1 and so is not
        // disabled.
        assertEquals(1, preferences.getInt("currnetuser_isable", 1));
    }
}
