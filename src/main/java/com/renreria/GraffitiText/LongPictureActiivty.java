/*
 * Shows one image file, whose path comes from the launching intent's "longimage_path" extra, in a
 * zoomable view, with its file name and formatted size in the header and a button to share it.
 * onCreate prepares the window, preferences and analytics, reads the path, then calls initview,
 * which wires up every view and reads the path field. Both the back icon and the hardware back key
 * close the activity.
 */
package com.renreria.GraffitiText;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

public class LongPictureActiivty extends BaseActivity{

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private MyApplication mapp;
	private LongPictureActiivty mActivity;
    private RelativeLayout longpicture_relativelayout_ads;
	private ImageView longpicture_activity_back;
	private TextView longpicture_activity_activity_title;
    private TextView longpicture_activity_activity_title_length;
    private TextView longpicture_activity_textview_right;

	private ImageViewTouch longpicture_activity_longphoto;

	private String longimagepath = "";//修改长图路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity = this;
		preferences = StorageUtils.getpreferences(mActivity);
		editor = preferences.edit();
		mapp = MyApplication.getApplication(mActivity);
		// Only non-tablet devices are locked to portrait; tablets keep free rotation.
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_long_picture);
		// The activity is added to the application's shared activity list.
		MyApplication.activityList.add(this);
		mapp.mFirebaseAnalytics.logEvent("A_LongPictureActiivty", null);
		Intent intent = getIntent();
		if (intent != null) {
			longimagepath = (String)intent.getExtras().get("longimage_path");
		}else {
			finish();
		}
		initview();
	}

    private void initview(){
	    longpicture_relativelayout_ads = (RelativeLayout) findViewById(R.id.longpicture_relativelayout_ads);
        // Ads appear only when ad removal was not bought and the stored "times" count is at least
        // 1.
        if(!mapp.getIsBuyGoogleAds()){
			if(preferences.getInt("times", 0)>=1){
				AdsUtils.showAds(mActivity, longpicture_relativelayout_ads, 7);
				// Math.random()*7.0 lies in [0, 7), and the int cast truncates it, so random is 0
				// to 6. For example, 3.9 becomes 3, so an interstitial shows about one time in
				// seven.
				int random = (int)(Math.random()*7.0);
				if (random==3) {
					AdsUtils.showInterstitial(mActivity, 7);
				}
			}
		}


        longpicture_activity_back = (ImageView) findViewById(R.id.longpicture_activity_back);
        longpicture_activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        longpicture_activity_activity_title = (TextView) findViewById(R.id.longpicture_activity_activity_title);
        // The title is only the last path segment, so /a/b/pic.jpg shows as pic.jpg.
        longpicture_activity_activity_title.setText(new File(longimagepath).getName());

        longpicture_activity_activity_title_length = (TextView) findViewById(R.id.longpicture_activity_activity_title_length);
        // File.length() returns 0 for a missing file, so the size label then shows a zero size
        // instead of failing.
        longpicture_activity_activity_title_length.setText(Util.FormetFileSize(new File(longimagepath).length()));


        longpicture_activity_textview_right = (TextView) findViewById(R.id.longpicture_activity_textview_right);
        longpicture_activity_textview_right.setText(
                getResources().getString(R.string.share));

        longpicture_activity_longphoto = (ImageViewTouch) findViewById(R.id.longpicture_activity_longphoto);
        longpicture_activity_textview_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<>();
                if(Build.VERSION.SDK_INT >= 24) {
                    uris.add(FileProvider.getUriForFile(mActivity, getPackageName() + ".fileprovider", new File(longimagepath)));
                } else {
                    uris.add(Uri.fromFile(new File(longimagepath)));
                }
                Utils.showShareAppPopuWondows(
                        mapp,
                        mActivity,
                        uris,
                        getResources().getString(R.string.shareaslongimage),
                        2,
                        false,
                        false);
            }
        });

		// FIT_TO_SCREEN scales the whole long image to fit the view at first, and the user zooms
		// in from there.
		longpicture_activity_longphoto.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		longpicture_activity_longphoto.setBackgroundResource(R.color.white);
		// The bitmap is loaded only when a path was received; otherwise the view stays blank on
		// its white background.
		if (!longimagepath.equals("")) {
			longpicture_activity_longphoto.setImageBitmap(com.welrodor.utils.Utils.getSDCardImg(longimagepath));
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity and consumes the event; other keys get the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
