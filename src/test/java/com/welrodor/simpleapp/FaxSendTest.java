/*
 * Robolectric tests of sending a fax from a PDF and of the fax list that follows it up. Each test
 * runs against a local FaxServer that is started before it and stopped after it, with external
 * storage reported as mounted. Two helpers must run before the send button is pressed: signIn
 * writes the credit count both to the Realtime Database and to the preferences the screens read,
 * and compose fills the application's shared filePathList before it builds the send screen. One
 * test follows a send with a cover page from the country choice through charging to the receipt,
 * one checks what stops a send, and one checks an error message across a poll. twoPagePdf, signIn
 * and await are static so FaxSettingTest can reuse them.
 */
package com.welrodor.simpleapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.phaxio.resources.Fax;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MainThread;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.welrodor.simpleapp.adpter.CountryDao;
import com.welrodor.simpleapp.adpter.FaxInfoDao;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import faxserver.FaxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A PDF handed to the send screen as the PDF screen hands it, sent, then polled by the fax list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaxSendTest {
    /**
     * The Robolectric application, cast because the tests read MyApplication's shared file list
     * and fax database; the preferences are the same store that signIn writes and the screens
     * read.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    /**
     * Replaced by startFaxServer for each test and stopped by stopFaxServer, which JUnit runs even
     * when the test fails.
     */
    private FaxServer faxServer;

    @Before
    public void startFaxServer() throws Exception {
        // Makes Environment.getExternalStorageState() report mounted, so code that checks it
        // before using storage goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        faxServer = FaxServer.start();
    }

    @After
    public void stopFaxServer() {
        faxServer.stop();
    }

    /** A two-page PDF in the app's storage. */
    static String twoPagePdf() throws Exception {
        // Written under StorageUtils' root path with a fixed name, so each call overwrites the
        // last file; mkdirs is needed because the folder may not yet exist in a fresh Robolectric
        // run.
        File pdf = new File(StorageUtils.getpath_root_path(RuntimeEnvironment.getApplication(), null, null), "Contract.pdf");
        pdf.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Page one"));
        // The newPage call between the two paragraphs gives the PDF its two pages, and the cover
        // page test counts on 2 + 1 = 3.
        document.newPage();
        document.add(new Paragraph("Page two"));
        document.close();
        return pdf.getPath();
    }

    /** The send screen, started as the PDF screen starts it: the PDF alone in mapp.filePathList. */
    private ActivityController<Activity_Sendto> compose(String pdf) {
        // Cleared first, so the list holds only this PDF even when compose is called again in the
        // same test.
        app.filePathList.clear();
        app.filePathList.add(pdf);
        Intent intent = new Intent(app, Activity_Sendto.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(Activity_Sendto.class, intent).setup();
    }

    /** A signed-in user with the credits given, on the device and in the Realtime Database. */
    static void signIn(int credits) {
        // The returned task is not awaited; the send screen is checked against the credits and the
        // isLogin flag written next.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(credits);
        // commit rather than apply, so the values are written before the next screen is built.
        StorageUtils.getpreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isLogin", true).putInt("currnetCredits_page", credits).commit();
    }

    /** Runs the main looper until done holds (at most 6 s), while other threads work. */
    static void await(BooleanSupplier done) {
        MainThread.idle();
        MainThread.waitFor("the fax screens", 6_000, done);
    }

    private static Intent next(Activity activity) {
        // Takes the started intent off Robolectric's queue, so a second call returns the next one
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFaxWithACoverPageIsSentChargedAndPolledTillItsReceiptIsMade() throws Exception {
        signIn(100);
        ActivityController<Activity_Sendto> controller = compose(twoPagePdf());
        Activity_Sendto send = controller.get();

        // Opens the country dialog and clicks each row whose name matches; the loop visits every
        // row, so a name listed twice would be clicked twice.
        send.findViewById(R.id.sendto_countrynumber_textview).performClick();
        ListView countries = ShadowAlertDialog.getLatestDialog().findViewById(R.id.copy_list);
        for (int i = 0; i < countries.getCount(); i++) {
            if (((CountryDao) countries.getItemAtPosition(i)).getCountryName().equals("United Kingdom +44")) {
                countries.performItemClick(null, i, i);
            }
        }
        assertEquals("+44", text(send, R.id.country_code_textview));
        ((EditText) send.findViewById(R.id.sendto_number_edittext)).setText("2079460018");
        ((EditText) send.findViewById(R.id.sendto_recipient_edittext)).setText("Bob");

        send.findViewById(R.id.sendto_addcoverpage_linearlayout).performClick();
        Activity_AddCoverPage cover = Robolectric.buildActivity(Activity_AddCoverPage.class, next(send)).setup().get();
        cover.findViewById(R.id.addcoverpage_title_save).performClick();
        // The cover page screen was built on its own, so the send screen is paused and resumed as
        // if it had come back to the front, and the totals are read after that.
        controller.pause().resume();
        // Two PDF pages plus one cover page make 3. The 45 credits asserted next come to 15 a
        // page, and signIn(100) less 45 leaves the 55 checked later.
        assertEquals(app.getString(R.string.total) + " 3 " + app.getString(R.string.pages), text(send, R.id.sendto_totalpage));
        assertEquals(app.getString(R.string.need) + " 45 " + app.getString(R.string.credits), text(send, R.id.sendto_totalcredits));

        send.findViewById(R.id.gosendto).performClick();
        // The send finishes off the main thread, so this waits until the screen is finishing and
        // the server has recorded exactly one fax.
        await(() -> send.isFinishing() && faxServer.sentFaxes().size() == 1);
        Intent faxList = next(send);
        assertEquals(Activity_FaxMain.class.getName(), faxList.getComponent().getClassName());
        // get(0) is the fax just sent, because this test stores no other.
        FaxInfoDao fax = app.getDateBaseUtil_fax().getAllFaxInfoData().get(0);
        assertEquals(1, fax.getStatus());
        assertEquals(3, fax.getPages());
        assertEquals(45, fax.getCost());
        // The title holds the chosen country code without its plus sign.
        assertEquals("44", fax.getTittle());
        assertEquals("Bob", fax.getRecipient());
        assertEquals(app.getDateBaseUtil_fax().getAllSenderCoverPage().get(0).getUuid(), (int) fax.getCoverpageID());
        assertEquals(55, preferences.getInt("currnetCredits_page", 0));
        Map<String, String> reported = faxServer.sentFaxes().get(0);
        // The server's report of the send carries the same fax id, plus the local page count and
        // price as strings.
        assertEquals(fax.getFaxid(), reported.get("id"));
        assertEquals("3", reported.get("localNumPage"));
        assertEquals("45", reported.get("localPrice"));

        Activity_FaxMain main = Robolectric.buildActivity(Activity_FaxMain.class, faxList).setup().get();
        // A receipt name is the fax id, an underscore, the country code and number run together,
        // then .jpg. For +44 and 2079460018 that is the id followed by _442079460018.jpg.
        String receipt = StorageUtils.getpath_fax_receipt(app, app, preferences) + fax.getFaxid() + "_442079460018.jpg";
        // Waits until the fax list's polling has set the stored status to 4 and written the
        // receipt; decodeFile then checks that the file is an image.
        await(() -> app.getDateBaseUtil_fax().getAllFaxInfoData().get(0).getStatus() == 4 && new File(receipt).exists());
        assertNotNull(BitmapFactory.decodeFile(receipt));
        // The credit count is shown with a trailing space.
        assertEquals("55 ", text(main, R.id.main_credits_textview));

        ListView history = main.findViewById(R.id.faxhistory_listview);
        // Long-presses the first history row; item 2 of the dialog that opens is the one that
        // starts ShowImage_Activity with the receipt's path.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent shown = next(main);
        assertEquals(ShowImage_Activity.class.getName(), shown.getComponent().getClassName());
        assertEquals(receipt, shown.getStringExtra("IMAGEPATH"));
    }

    @Test
    public void sendingAsksForAnAccountThenCreditsAndRefusesAnEmptyNumber() throws Exception {
        // One PDF serves all three attempts, because compose resets the file list each time.
        String pdf = twoPagePdf();
        Activity_Sendto send = compose(pdf).get();
        ((EditText) send.findViewById(R.id.sendto_number_edittext)).setText("2079460018");
        // No user is signed in yet, so once MainThread.confirm() has run, sending leads to
        // LoginActivity.
        send.findViewById(R.id.gosendto).performClick();
        MainThread.confirm();
        assertEquals(LoginActivity.class.getName(), next(send).getComponent().getClassName());

        // With 10 credits, the same send leads to the credit purchase screen instead.
        signIn(10);
        send = compose(pdf).get();
        ((EditText) send.findViewById(R.id.sendto_number_edittext)).setText("2079460018");
        send.findViewById(R.id.gosendto).performClick();
        MainThread.confirm();
        assertEquals(Activity_IapCredits.class.getName(), next(send).getComponent().getClassName());

        signIn(100);
        send = compose(pdf).get();
        // No number was entered this time, so a toast is shown, no screen starts and no fax record
        // is written.
        send.findViewById(R.id.gosendto).performClick();
        assertEquals(app.getString(R.string.numberiserror), ShadowToast.getTextOfLatestToast());
        assertNull(next(send));
        assertTrue(app.getDateBaseUtil_fax().getAllFaxInfoData().isEmpty());
    }

    /** A fax the send screen handed to the fax service, stored as sending. */
    private FaxInfoDao sending(String pdf, String date, String code, String number) {
        // Creates the fax on the local server through HttpUtils.phaxioInfo(), so the id stored
        // below is one the server knows when the list polls.
        Fax sent = HttpUtils.phaxioInfo().fax.create(Map.<String, Object>of("to[]", List.of("+" + code + number), "file[]", List.of(new File(pdf))));
        FaxInfoDao fax = new FaxInfoDao();
        fax.setDate(date);
        // Status 1, the value the first test finds right after a real send.
        fax.setStatus(1);
        fax.setTittle(code);
        fax.setNumber(number);
        fax.setRecipient("Bob");
        // Two pages for 30 credits, the same 15 a page as the +44 send above.
        fax.setPages(2);
        fax.setCost(30);
        fax.setFaxid(String.valueOf(sent.id));
        fax.setPath(pdf + "*");
        fax.setFolderID(0);
        app.getDateBaseUtil_fax().insertFaxInfoData(fax);
        return fax;
    }

    @Test
    public void aFailedFaxKeepsItsErrorWhenAnotherFaxGoesThroughInTheSamePoll() throws Exception {
        signIn(100);
        String pdf = twoPagePdf();
        // The server fails the fax to +1 555 as an invalid number; the +44 fax goes through and
        // gets a receipt.
        sending(pdf, "2026-01-02 10:00:00", "1", "555");
        FaxInfoDao sent = sending(pdf, "2026-01-01 10:00:00", "44", "2079460018");
        Robolectric.buildActivity(Activity_FaxMain.class).setup();
        // the poll gets through both faxes, the failed one first, before the list hears of either
        File lastReceipt = new File(StorageUtils.getpath_fax_receipt(app, app, preferences) + sent.getFaxid() + "_442079460018.jpg");
        // Sleeps instead of calling await, which would run the main looper. Leaving the looper
        // alone keeps the list's main-thread work queued until the second fax's receipt shows that
        // the poll has handled both faxes.
        for (long end = System.currentTimeMillis() + 6_000; !lastReceipt.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The looper runs now. The failed fax's record must end at status 2 with the server's
        // error text, and the other fax's result must not overwrite it.
        await(() -> app.getDateBaseUtil_fax().getAllFaxInfoData().get(0).getStatus() == 2);
        assertEquals("invalidNumber :  Phone number is not valid: +1555", app.getDateBaseUtil_fax().getAllFaxInfoData().get(0).getErrormessage());
    }
}
