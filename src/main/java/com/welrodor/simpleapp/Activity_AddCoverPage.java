/*
 * Collects fax cover-page details from a form, draws them onto an A4-sized bitmap, writes that
 * bitmap as a JPEG and records it in the fax database. onCreate loads preferences, the flag labels
 * and the output directory before initView wires the form, so all of these exist before any
 * listener runs. Tapping save copies every field into a CoverPageDao and stores the sender fields
 * back into preferences for the next visit. It then calls initBitmap, which draws the page and
 * hands it to save, and save sets the file path on the DAO only when the JPEG is written. The save
 * handler uses that path to decide between inserting a database row and clearing the application's
 * current cover page.
 */
package com.welrodor.simpleapp;

import static com.itextpdf.text.PageSize.A4;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.Utils;
import com.welrodor.simpleapp.adpter.CoverPageDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_AddCoverPage  extends BaseActivity {
    private Context context;
    private Activity_AddCoverPage mActivity;
    private MyApplication mapp;
	private ImageView addcoverpage_title_back;
    private TextView addcoverpage_title_save;
    private EditText addcoverpage_recipient_name_edittext;
    private EditText addcoverpage_recipient_email_edittext;
    private EditText addcoverpage_recipient_phone_edittext;
    private EditText addcoverpage_recipient_subject_edittext;
    private EditText addcoverpage_sendername_edittext;
    private EditText addcoverpage_senderphone_edittext;
    private EditText addcoverpage_senderemail_edittext;
    private EditText addcoverpage_senderfax_edittext;
    private RelativeLayout addcoverpage_flags_relativelayout;
    private TextView addcoverpage_flags_showtext;
    private EditText addcoverpage_comments_edittext;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Output directory for cover-page JPEGs; save appends the file name directly to it.
     */
    private String faxcoverpage_path;
    /**
     * Localized flag labels; their order fixes both the dialog list and the left-to-right order of
     * the check circles drawn in initBitmap.
     */
    private String[] strFlags;
    /**
     * Index of the chosen flag in strFlags, or -1 when none is chosen; it is passed to the dialog
     * as the checked item so reopening the dialog shows the current choice.
     */
    private int defualtFlagsIndex = -1;
    /**
     * Multiplier from A4 point units to bitmap pixels; layout coordinates below are written in
     * point units and multiplied by it, so with A4 at 595 by 842 points the bitmap is 1190 by 1684
     * pixels.
     */
    private static int SCALE = 2;
    /**
     * Sets up shared state before initView runs: initView reads preferences and mapp to pre-fill
     * the form, and the listeners it installs use strFlags and faxcoverpage_path, so initView has
     * to stay the last call.
     */
    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        context = this;
        mActivity = this;
        mapp = MyApplication.getApplication(mActivity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        setContentView(R.layout.activity_addcoverpage);
        strFlags = new String[]{
                context.getResources().getString(R.string.urgent),
                context.getResources().getString(R.string.pleasereply),
                context.getResources().getString(R.string.forreview),
                context.getResources().getString(R.string.pleaserecycle),
                context.getResources().getString(R.string.pleasecommet)};
        // Resolved once here; every save made from this activity writes into this directory.
        faxcoverpage_path = StorageUtils.getpath_fax_coverpage(mActivity, mapp, preferences);
        initView();
    }
    
    private void initView() {
        addcoverpage_title_back = (ImageView) findViewById(R.id.addcoverpage_title_back);
        addcoverpage_title_save = (TextView) findViewById(R.id.addcoverpage_title_save);
        addcoverpage_recipient_name_edittext = (EditText) findViewById(R.id.addcoverpage_recipient_name_edittext);
        addcoverpage_recipient_email_edittext = (EditText) findViewById(R.id.addcoverpage_recipient_email_edittext);
        addcoverpage_recipient_phone_edittext = (EditText) findViewById(R.id.addcoverpage_recipient_phone_edittext);
        addcoverpage_recipient_subject_edittext = (EditText) findViewById(R.id.addcoverpage_recipient_subject_edittext);
        addcoverpage_sendername_edittext = (EditText) findViewById(R.id.addcoverpage_sendername_edittext);
        addcoverpage_senderphone_edittext = (EditText) findViewById(R.id.addcoverpage_senderphone_edittext);
        addcoverpage_senderemail_edittext = (EditText) findViewById(R.id.addcoverpage_senderemail_edittext);
        addcoverpage_senderfax_edittext = (EditText) findViewById(R.id.addcoverpage_senderfax_edittext);
        // The recipient name is pre-filled from the application object, while the sender fields
        // come from the preference keys the save handler writes, so a sender entered once
        // reappears on later visits.
        addcoverpage_recipient_name_edittext.setText(mapp.getRecipient());
        addcoverpage_sendername_edittext.setText(preferences.getString("SENDER_NAME", ""));
        addcoverpage_senderphone_edittext.setText(preferences.getString("SENDER_PHONE", ""));
        addcoverpage_senderemail_edittext.setText(preferences.getString("SENDER_EMAIL", ""));
        addcoverpage_senderfax_edittext.setText(preferences.getString("SENDER_FAX", ""));
        addcoverpage_flags_relativelayout = (RelativeLayout) findViewById(R.id.addcoverpage_flags_relativelayout);
        addcoverpage_flags_showtext = (TextView) findViewById(R.id.addcoverpage_flags_showtext);
        addcoverpage_comments_edittext = (EditText) findViewById(R.id.addcoverpage_comments_edittext);


        addcoverpage_flags_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFlagsFormat(defualtFlagsIndex);
            }
        });
        addcoverpage_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addcoverpage_title_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each value is trimmed, so input made only of spaces becomes an empty string and
                // initBitmap then skips that row.
                CoverPageDao coverPageDao = new CoverPageDao();
                coverPageDao.setName(addcoverpage_sendername_edittext.getText().toString().trim());
                coverPageDao.setPhone(addcoverpage_senderphone_edittext.getText().toString().trim());
                coverPageDao.setEmail(addcoverpage_senderemail_edittext.getText().toString().trim());
                coverPageDao.setFaxnumber(addcoverpage_senderfax_edittext.getText().toString().trim());
                // commit writes the sender details synchronously before the page is drawn; these
                // are the same keys initView reads back.
                editor.putString("SENDER_NAME", addcoverpage_sendername_edittext.getText().toString().trim());
                editor.putString("SENDER_PHONE", addcoverpage_senderphone_edittext.getText().toString().trim());
                editor.putString("SENDER_EMAIL", addcoverpage_senderemail_edittext.getText().toString().trim());
                editor.putString("SENDER_FAX", addcoverpage_senderfax_edittext.getText().toString().trim());
                editor.commit();
                coverPageDao.setRecipientname(addcoverpage_recipient_name_edittext.getText().toString().trim());
                coverPageDao.setRecipientemail(addcoverpage_recipient_email_edittext.getText().toString().trim());
                coverPageDao.setRecipientphone(addcoverpage_recipient_phone_edittext.getText().toString().trim());
                coverPageDao.setSubject(addcoverpage_recipient_subject_edittext.getText().toString().trim());
                // The flag is stored as its displayed label; initBitmap finds which circle to fill
                // by comparing this text with the localized strings, and an empty label leaves all
                // circles hollow.
                coverPageDao.setFlags(addcoverpage_flags_showtext.getText().toString().trim());
                coverPageDao.setComments(addcoverpage_comments_edittext.getText().toString().trim());
                coverPageDao.setCoverpage_createdate(dateToString(new Date()));
                // Draws the page and writes the JPEG; the path is set on the DAO only if the file
                // was written, which the check below relies on.
                initBitmap(coverPageDao);
                if (coverPageDao.getCoverpage_path() != null){
                    // The row id comes back as a long and is narrowed to int for the DAO's uuid.
                    long id = mapp.getDateBaseUtil_fax().insertCoverPageData(coverPageDao);
                    int intvalue = (int) id;
                    coverPageDao.setUuid(intvalue);
                    mapp.setCoverPageDao(coverPageDao);
                }else {
                    // On failure the application's current cover page is cleared; when the storage
                    // check in save failed, the user sees its message followed by this one.
                    mapp.setCoverPageDao(null);
                    Toast.makeText(context, context.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                }
                // The activity closes whether or not the page was saved.
                finish();
            }
        });
    }
  //add flag format
    public void showFlagsFormat(int singleIndex){
        // Shows the flag labels as a single-choice list with singleIndex checked, where -1 checks
        // nothing. Picking an item closes the dialog and records both index and label, Reset
        // clears both, and Cancel or a tap outside leaves them unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(strFlags, singleIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                defualtFlagsIndex = which;
                addcoverpage_flags_showtext.setText(strFlags[which]);
            }
        }).setPositiveButton(context.getResources().getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                defualtFlagsIndex = -1;
                addcoverpage_flags_showtext.setText("");
            }
        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog  dialog =  builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Formats a date as a two-digit day, an abbreviated month name and a four-digit year, using
     * the device's default locale; a new formatter is created on each call.
     */
    public static String dateToString(Date time){
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("dd MMM, yyyy");
        String ctime = formatter.format(time);
        return ctime;
    }
    
    /**
     * Draws the cover page on a bitmap sized from the A4 page times SCALE and passes it to save.
     * Rows are laid out top to bottom with a running baseline kept in unscaled units: each present
     * field draws its label at x 90 and its value at x 165 and then advances the baseline, so
     * empty fields leave no gap.
     */
    private void initBitmap(CoverPageDao coverPageDao){
        Bitmap tmap = Bitmap.createBitmap((int) (A4.getWidth()*SCALE), (int) (A4.getHeight()*SCALE), Bitmap.Config.ARGB_8888);
        Canvas cns = new Canvas(tmap);
        PaintFlagsDrawFilter setfilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        cns.setDrawFilter(setfilter);
        // A new ARGB bitmap starts transparent, so it is filled white before anything is drawn;
        // the JPEG written later has no alpha.
        cns.drawColor(Color.WHITE);
        // Title
        String title = "FAX";
        Paint paint0 = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG);
        paint0.setAntiAlias(true);
        paint0.setTextSize(80*SCALE);
        paint0.setTypeface(Typeface.DEFAULT);
        paint0.setColor(ContextCompat.getColor(context, R.color.black));
        // Centres the title: the bitmap is twice the A4 width, so A4.getWidth() is its middle, and
        // subtracting half the measured text width puts the text's centre there.
        cns.drawText(title, (A4.getWidth() - paint0.measureText(title)/2), 140*SCALE, paint0);
        // Rule under the title, from x 104 to 1104 pixels at y 340 with SCALE 2.
        cns.drawLine(52*SCALE, 170*SCALE, 552*SCALE, 170*SCALE, getTextPaint_line());
        // The date row uses the moment the page is drawn, with month name, day, year and 24-hour
        // time, unlike the day-first date stored in the DAO.
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
        String timestr = sdf.format(ts);
        cns.drawText("Date: ", 90*SCALE, 202*SCALE, getTextPaint());
        cns.drawText(timestr, 165*SCALE, 202*SCALE, getTextPaint1());
        // The page count shown is the application's total plus one, so the cover itself is
        // counted; with 3 pages in the total the page reads 4.
        int totlepage= mapp.getTotalpage() +1;
        String str1 = totlepage+" "+context.getResources().getString(R.string.pages) ;
        cns.drawText("Pages: ", 88*SCALE, 232*SCALE, getTextPaint());
        cns.drawText(str1,  165*SCALE, 232*SCALE, getTextPaint1());

        // To
        int to=232;
        // to holds the baseline of the last drawn row in unscaled units, starting at the Pages row
        // (232). The To row steps 40 and later rows 30; with name and email present they land at
        // 272 and 302, while with the name empty the email lands at 262.
        if (coverPageDao.getRecipientname() != null && !coverPageDao.getRecipientname().equals("")){
            cns.drawText("To: ", 90*SCALE, 272*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getRecipientname(), 165*SCALE, 272*SCALE, getTextPaint1());
            to += 40;
        }
        if (coverPageDao.getRecipientemail() != null && !coverPageDao.getRecipientemail().equals("")){
            cns.drawText("Email: ", 90*SCALE, (to+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getRecipientemail(), 165*SCALE, (to+30)*SCALE, getTextPaint1());
            to += 30;
        }
        if (coverPageDao.getRecipientphone() != null && !coverPageDao.getRecipientphone().equals("")){
            cns.drawText("Phone: ", 90*SCALE, (to+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getRecipientphone(), 165*SCALE, (to+30)*SCALE, getTextPaint1());
            to += 30;
        }
        if (coverPageDao.getRecipientfax() != null && !coverPageDao.getRecipientfax().equals("")){
            cns.drawText("Phone: ", 90*SCALE, (to+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getRecipientfax(), 165*SCALE, (to+30)*SCALE, getTextPaint1());
            to += 30;
        }
        
        // From
        int from = to;
        // The sender block continues from the last recipient baseline, again with 40 units before
        // the name row and 30 before each later row; with no recipient fields, From sits at 272.
        if (coverPageDao.getName() != null && !coverPageDao.getName().equals("")){
            cns.drawText("From: ", 90*SCALE, (from+40)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getName(), 165*SCALE, (from+40)*SCALE, getTextPaint1());
            from += 40;
        }
        if (coverPageDao.getPhone() != null && !coverPageDao.getPhone().equals("")){
            cns.drawText("Phone: ", 90*SCALE, (from+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getPhone(), 165*SCALE, (from+30)*SCALE, getTextPaint1());
            from += 30;
        }
        if (coverPageDao.getEmail() != null && !coverPageDao.getEmail().equals("")){
            cns.drawText("Email: ", 90*SCALE, (from+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getEmail(), 165*SCALE, (from+30)*SCALE, getTextPaint1());
            from += 30;
        }
        if (coverPageDao.getFaxnumber() != null && !coverPageDao.getFaxnumber().equals("")){
            cns.drawText("Fax: ", 90*SCALE, (from+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getFaxnumber(), 165*SCALE, (from+30)*SCALE, getTextPaint1());
            from += 30;
        }

        // Separator before subject and comments
        if ((coverPageDao.getSubject() != null && !coverPageDao.getSubject().equals("")) ||
                (coverPageDao.getComments() != null && !coverPageDao.getComments().equals(""))){
            // The separator is drawn only when a subject or comments follow, 20 units below the
            // last row, and the baseline moves with it so the next row sits 30 units below the
            // line.
            cns.drawLine(52*SCALE, (from+20)*SCALE, 552*SCALE, (from+20)*SCALE, getTextPaint_line());
            from += 20;
        }
        
        if (coverPageDao.getSubject() != null && !coverPageDao.getSubject().equals("")){
            cns.drawText("Subject: ", 90*SCALE, (from+30)*SCALE, getTextPaint());
            cns.drawText(coverPageDao.getSubject(), 165*SCALE, (from+30)*SCALE, getTextPaint1());
            from += 30;
        }
        // Comment text uses a fixed 40-pixel size rather than a SCALE multiple; with SCALE 2 this
        // equals the size of the value paint from getTextPaint1.
        TextPaint textpaint1 = new TextPaint();
        textpaint1.setTextSize(40.0F);
        textpaint1.setColor(ContextCompat.getColor(context, R.color.black));
        if (coverPageDao.getComments() != null && !coverPageDao.getComments().equals("")){
            cns.drawText("Comments: ", 90*SCALE, (from+30)*SCALE, getTextPaint());
            // StaticLayout wraps the comments to 1190 - 300 = 890 pixels; it has no line limit, so
            // each extra line of comments extends further down the page.
            StaticLayout staticLayout = new StaticLayout(coverPageDao.getComments(), textpaint1, (int)(A4.getWidth()*2-300), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            cns.save();
            // The layout draws from its own top-left at the origin, so the canvas is moved to x
            // 180 and 10 units below the Comments baseline, then restored so the flag row below is
            // drawn in page coordinates.
            cns.translate(90*SCALE, (from+40)*SCALE);
            staticLayout.draw(cns);
            cns.restore();
        }

        // Flag check marks: filled circle for the selected flag, outlined for the rest
        Paint paint = new Paint();
        // paint keeps the default fill style, so circles drawn with it are solid; paintcir1
        // strokes a 2-pixel outline for the flags that are not selected.
        paint.setStrokeWidth(14);
        paint.setColor(ContextCompat.getColor(context, R.color.black));

        Paint paintcir1 = new Paint();
        paintcir1.setStyle(Paint.Style.STROKE);
        paintcir1.setAntiAlias(true);
        paintcir1.setStrokeWidth(2);
        paintcir1.setColor(ContextCompat.getColor(context, R.color.black));

        // A null flag is treated like an empty one and falls to the last branch, which draws every
        // circle hollow.
        String leflags = "";
        if (coverPageDao.getFlags() != null && !coverPageDao.getFlags().equals("")){
            leflags = coverPageDao.getFlags();
        }
        // Each branch draws the same five circles at y 1684 - 120 = 1564 and fills only the one
        // matching the flag. The x centres are 50 plus fifths of the width left after a 100-pixel
        // margin (1090 / 5 = 218), with fixed offsets: 50, 208, 436, 644 and 922.
        if (leflags.equals(context.getResources().getString(R.string.urgent))){
            cns.drawCircle(50, A4.getHeight()*SCALE - 120, 14 ,paint );
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*1.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*2.0f/5-50, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*3.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*4.0f/5, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);

        }else if (leflags.equals(context.getResources().getString(R.string.pleasereply))){
            cns.drawCircle(50, A4.getHeight()*SCALE - 120, 14 ,paintcir1 );
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*1.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paint);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*2.0f/5-50, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*3.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*4.0f/5, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);

        }else if (leflags.equals(context.getResources().getString(R.string.forreview))){
            cns.drawCircle(50, A4.getHeight()*SCALE - 120, 14 ,paintcir1 );
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*1.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*2.0f/5-50, A4.getHeight()*SCALE - 120, 14.0F , paint);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*3.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*4.0f/5, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
        }else if (leflags.equals(context.getResources().getString(R.string.pleaserecycle))){
            cns.drawCircle(50, A4.getHeight()*SCALE - 120, 14 ,paintcir1 );
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*1.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*2.0f/5-50, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*3.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paint);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*4.0f/5, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
        }else if (leflags.equals(context.getResources().getString(R.string.pleasecommet))){
            cns.drawCircle(50, A4.getHeight()*SCALE - 120, 14 ,paintcir1 );
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*1.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*2.0f/5-50, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*3.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*4.0f/5, A4.getHeight()*SCALE - 120, 14.0F , paint);
        }else {
            cns.drawCircle(50, A4.getHeight()*SCALE - 120, 14 ,paintcir1 );
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*1.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*2.0f/5-50, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*3.0f/5-60, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);
            cns.drawCircle(50*1.0f+(A4.getWidth()*SCALE - 100)*4.0f/5, A4.getHeight()*SCALE - 120, 14.0F , paintcir1);

        }
        // Each label starts 20 pixels right of its circle's centre (70 instead of 50, plus the
        // same offsets), with its baseline 10 pixels below the circle centre.
        cns.drawText(context.getResources().getString(R.string.urgent), 70 , (A4.getHeight()*SCALE - 120)+10, getTextPaint3());
        cns.drawText(context.getResources().getString(R.string.pleasereply), 70+(A4.getWidth()*SCALE - 100)*1.0f/5-60 , (A4.getHeight()*SCALE - 120)+10, getTextPaint3());
        cns.drawText(context.getResources().getString(R.string.forreview), 70+(A4.getWidth()*SCALE - 100)*2.0f/5-50 , (A4.getHeight()*SCALE - 120)+10, getTextPaint3());
        cns.drawText(context.getResources().getString(R.string.pleaserecycle), 70+(A4.getWidth()*SCALE - 100)*3.0f/5-60 , (A4.getHeight()*SCALE - 120)+10, getTextPaint3());
        cns.drawText(context.getResources().getString(R.string.pleasecommet), 70+(A4.getWidth()*SCALE - 100)*4.0f/5 , (A4.getHeight()*SCALE - 120)+10, getTextPaint3());

        cns.save();
        cns.restore();
        // save writes the bitmap and, on success, records the file path on coverPageDao.
        save(tmap,coverPageDao);
    }
    /**
     * Label paint: bold sans-serif at 17 × SCALE = 34 pixels. Each getter returns a new Paint, so
     * a change made by one caller doesn't reach another.
     */
    private Paint getTextPaint(){
    	Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG );
    	paint1.setAntiAlias(true);
    	paint1.setTextSize(17*SCALE);
    	paint1.setStrokeWidth(5);
    	paint1.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    	paint1.setColor(ContextCompat.getColor(context, R.color.black));
    	return paint1;
    }
    /**
     * Value paint: default typeface at 20 × SCALE = 40 pixels.
     */
    private Paint getTextPaint1(){
    	Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG );
    	paint1.setAntiAlias(true);
    	paint1.setTextSize(20*SCALE);
    	paint1.setStrokeWidth(4);
    	paint1.setTypeface(Typeface.DEFAULT);
    	paint1.setColor(ContextCompat.getColor(context, R.color.black));
    	return paint1;
    }
    /**
     * Flag-label paint at 14 × SCALE = 28 pixels.
     */
    private Paint getTextPaint3(){
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG );
        paint1.setAntiAlias(true);
        paint1.setTextSize(14*SCALE);
        paint1.setStrokeWidth(4);
        paint1.setTypeface(Typeface.DEFAULT);
        paint1.setColor(ContextCompat.getColor(context, R.color.black));
        return paint1;
    }
    /**
     * Used only for the rules; for drawLine the 3-pixel stroke width sets the line thickness and
     * the text size plays no part.
     */
    private Paint getTextPaint_line(){
    	Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG );
    	paint1.setAntiAlias(true);
    	paint1.setTextSize(20*SCALE);
    	paint1.setStrokeWidth(3);
    	paint1.setTypeface(Typeface.DEFAULT);
    	paint1.setColor(ContextCompat.getColor(context, R.color.black));
    	return paint1;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named from the current time to the second plus
     * "_CoverPage.jpg", and sets the DAO's path only when compress reports success. A failed open
     * or write is only printed and leaves the path as it was; two saves within the same second
     * produce the same name.
     */
    public void save(Bitmap coverPagebitmap, CoverPageDao coverPageDao) {
         if (Utils.isExistSDCard()){
             Timestamp ts = new Timestamp(System.currentTimeMillis());
             SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
             String timestr = sdf.format(ts);
             // The pattern already yields 14 characters, so the substring keeps the whole
             // timestamp.
             String tempstr1 = timestr.substring(0, 14);
             String imagename = tempstr1 + "_CoverPage.jpg";
             // No separator is inserted, so the file lands inside the directory only if
             // faxcoverpage_path ends with one.
             String filepath = faxcoverpage_path+imagename;
             File imagefile = new File(filepath);
             OutputStream outStream = null;
             try {
                 outStream = new BufferedOutputStream(new FileOutputStream(imagefile));
                 boolean compressed = coverPagebitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                 outStream.flush();
                 outStream.close();
                 if (compressed) {
                     coverPageDao.setCoverpage_path(filepath);
                 }
             } catch (FileNotFoundException e1) {
                 e1.printStackTrace();
             } catch (IOException e1) {
                 e1.printStackTrace();
             } finally {
                 // Closes the stream when compress or flush threw before the close in the try
                 // block; closing an already closed stream has no effect.
                 if (outStream != null) {
                     try {
                         outStream.close();
                     } catch (IOException e2) {
                         e2.printStackTrace();
                     }
                 }
             }
         }else{

            // Without storage no file is written and save leaves the path untouched, so the save
            // handler then shows its data-error message as well.
            Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
         }
	}
    /**
     * Back closes the activity directly and consumes the key; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Only defers to the superclass; onCreate holds the activity in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

    }
}
