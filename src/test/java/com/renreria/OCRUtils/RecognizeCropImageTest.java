/*
 * Each test makes a one-page image, sets cloud mode, and builds the crop screen with the page in
 * the IMAGEPATH_list extra. It then drags the crop's top edge down a fifth and taps recognise.
 * shownText waits for the crop screen to finish, builds the OCRTextActivity it started, and checks
 * that the shown text equals the .txt beside the page plus a newline. Cases covered are
 * recognition by the ocrSpace rule's server, a language kept away from that server, a refused
 * empty key, and an endpoint that fails until another region is chosen. Where text arrives, the
 * free page count drops from 3 to 2.
 */
package com.renreria.OCRUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page screens open the crop screen on a page (mapp.setOcr_type_local_cloud, extra
 * IMAGEPATH_list); the text region is cropped and recognised in the cloud, the text is written
 * beside the page and OCRTextActivity shows it (on the device: ProcessPageTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeCropImageTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    /**
     * Each test decides whether and when to start the server; the endpoint test starts it only
     * after the first failure.
     */
    @Rule
    public final OcrPages.Server ocrSpace = new OcrPages.Server();

    private Recognize_crop_image_Activity cropAndRecognise(String words) throws Exception {
        ArrayList<String> pages = OcrPages.make(words);
        // Cloud mode is set before the screen is built, since it is read as the screen starts.
        app.setOcr_type_local_cloud(1);
        Recognize_crop_image_Activity crop = Robolectric.buildActivity(Recognize_crop_image_Activity.class,
                new Intent(app, Recognize_crop_image_Activity.class).putStringArrayListExtra("IMAGEPATH_list", pages)).setup().get();
        // Trims the blank top fifth of the page so the region sent holds the printed line; it
        // relies on the view having been laid out by setup.
        OcrPages.cropTop(crop.findViewById(R.id.recognize_cropimageactivity_cropImageView));
        crop.findViewById(R.id.recognize_crop_image_activity_recognize).performClick();
        return crop;
    }

    /** The page's text once the crop screen has handed it on to OCRTextActivity. */
    private String shownText(Recognize_crop_image_Activity crop) throws Exception {
        // Runs the main looper until recognition has finished the crop screen.
        OcrPages.waitFor(crop::isFinishing);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(OCRTextActivity.class.getName(), next.getComponent().getClassName());
        OCRTextActivity result = Robolectric.buildActivity(OCRTextActivity.class, next).setup().get();
        String shown = ((EditText) result.findViewById(R.id.ocrtextactivity_result_editview)).getText().toString();
        // OCRTextActivity shows the .txt written for the first page in the application's list,
        // followed by a newline.
        assertEquals(OcrPages.text(app.getOcrjpg_pathlist().get(0)) + "\n", shown);
        return shown;
    }

    @Test
    public void aCroppedPageIsRecognisedByOCRSpace() throws Exception {
        ocrSpace.start();
        preferences.edit().putString("space_ocr_api", OcrPages.Server.KEY).commit();
        assertTrue(shownText(cropAndRecognise("CLOUD WORDS")).contains("CLOUD WORDS"));
        // One recognised page takes the free count from 3, the fallback when none is stored, down
        // to 2.
        assertEquals(2, preferences.getInt("currnetOCR_free_page", 3));
    }

    @Test
    public void aLanguageOCRSpaceLacksGoesToTheCloudRecognizer() throws Exception {
        // With this language stored, no server is started, yet text still arrives and one page is
        // still charged.
        preferences.edit().putString("cloudocrlanguag_country", "Other languages").putString("cloudocrlanguag_code", "other").commit();
        assertTrue(shownText(cropAndRecognise("OTHER WORDS")).contains("OTHER WORDS"));
        assertEquals(2, preferences.getInt("currnetOCR_free_page", 3));
    }

    @Test
    public void anErrorReplyShowsTheErrorAndNoText() throws Exception {
        ocrSpace.start();
        // no space_ocr_api: the code sends its default, an empty key, which the API refuses
        Recognize_crop_image_Activity crop = cropAndRecognise("NO KEY");
        String error = app.getString(R.string.processingerrorpleasetryagain);
        OcrPages.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // On an error the crop screen stays open, starts nothing and writes no .txt beside the
        // page.
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals("", OcrPages.text(crop.getIntent().getStringArrayListExtra("IMAGEPATH_list").get(0)));
    }

    @Test
    public void anUnreachableEndpointOffersAnother() throws Exception {
        // The key is stored but no server is running, so the first request cannot connect.
        preferences.edit().putString("space_ocr_api", OcrPages.Server.KEY).commit();
        Recognize_crop_image_Activity crop = cropAndRecognise("EUROPE");
        String failed = app.getString(R.string.thecurrentendpointconnectionfailed);
        OcrPages.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The application records the API error flag after the failed connection.
        assertTrue(app.getIsocrapi_error());
        // Started only now, so the retry on the newly chosen endpoint gets an answer.
        ocrSpace.start();
        // Item 1 of the endpoint dialog is Europe, which is stored in user_setting_endpoint_code.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Europe", preferences.getString("user_setting_endpoint_code", ""));
        // Choosing the endpoint retries the same crop, and its text must reach OCRTextActivity.
        assertTrue(shownText(crop).contains("EUROPE"));
    }
}
