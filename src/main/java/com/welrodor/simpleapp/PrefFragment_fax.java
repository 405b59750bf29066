/*
 * Backs a settings screen where the user can check in daily or watch rewarded videos to earn
 * credits, set a daily reminder time, manage account entries and send feedback. Each resume
 * rebuilds the account entries and attaches three Firebase listeners that copy remote check-in and
 * mail-service values into SharedPreferences, and each pause detaches them. Network work (the
 * website date fetch, ad loads and Firebase reads) reports back to mHandler by message code, so
 * balance changes, dialogs and toasts run on the handler's thread. Earned credits build up in a
 * fractional string total, and autoExchangecredit moves its whole part into the integer balance
 * and writes both to Firebase.
 */
package com.welrodor.simpleapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garleDex.DatebaseUtil;
import com.welrodor.utils.FireBaseListeners;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_EarnedCreditPage;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles both clicks and value changes for its own preferences. Every listener set in this class
 * points back to this instance, and both handlers choose the action by comparing the preference
 * key string.
 */
public class PrefFragment_fax extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener{
    /**
     * These entries are loaded from the XML resource in initView, except setting_signout, which is
     * built in code. Once created, setting_signout stays non-null, and initView uses that to know
     * it must remove the old entry before adding a new one.
     */
    private Preference setting_sender, setting_feedback, setting_faq, setting_privacypolicy,
            setting_checkinearncredit, setting_remindtime,
            setting_watchvideoearncredit,setting_signout;
    private CheckBoxPreference setting_notifications_checkin;
    /**
     * The account entries built in code are null until first built. A non-null value tells
     * initView to remove the old instance from the account group before a fresh one is added.
     */
    private Preference preferenceResetPassword;
    private CheckBoxPreference preferenceEmailNotifications;
    private Preference preferenceSigninregister;
    /**
     * Holds the body text of the feedback mail. fillinfo rebuilds it before each send.
     */
    private String info="";
    private FirebaseDatabase database;
    /**
     * Database paths, each used with the current user's id as child. user holds the integer
     * balance, user_isfirstcheckin a flag, user_checkinAndWatchVideoEarncredit the fractional
     * running total, user_total_exchange_credits the sum exchanged, current_checkin_Date the last
     * check-in date and enable_mail_service the mail setting.
     */
    private DatabaseReference myRef,myRef3,myRef4,myRef5,myRef6,myRef7;
    private SharedPreferences preferences;
    /**
     * One editor serves every write in this class. Each group of puts ends with commit, so later
     * reads in the same method see the new values.
     */
    private SharedPreferences.Editor editor;
    private DatebaseUtil datebaseUtil;
    private FirebaseAuth mAuth;
    private static final int RC_REQUEST = 10001;
    private Activity mActivity;
    private AlertDialog mDialog;
    private MyApplication mapp;
    private ProgressDialog progressDialog;
    /**
     * Collects the listeners added in onResume so onPause can detach them together. Without that,
     * each resume would stack another set of listeners.
     */
    private FireBaseListeners firebaseListeners = new FireBaseListeners();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the preference framework store its own values, such as checkbox states, under this
        // file name.
        getPreferenceManager().setSharedPreferencesName("TopScanner");
        addPreferencesFromResource(R.xml.preference_fax_setting);
        mActivity = getActivity();
        mapp=MyApplication.getApplication(mActivity);
        datebaseUtil=mapp.getDateBaseUtil();
        // All reads and writes in this class use this handle and its editor rather than the
        // preference manager's storage.
        preferences=StorageUtils.getpreferences(mActivity);
        editor=preferences.edit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auth is fetched before initView because initView chooses the account entries by whether
        // a user is signed in.
        mAuth = FirebaseAuth.getInstance();
        initView();
        // The database references are rebuilt on every resume, after initView, so the click and
        // change handlers below can rely on them once the screen is shown.
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("user");
        myRef3 = database.getReference("user_isfirstcheckin");
        myRef4 = database.getReference("user_checkinAndWatchVideoEarncredit");
        myRef5 = database.getReference("user_total_exchange_credits");
        // Copies the remote first-check-in flag into local storage whenever it changes. A missing
        // value leaves the stored flag untouched.
        firebaseListeners.add(myRef3.child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
               if (snapshot.getValue(Integer.class)!=null){
                   int isfirstcheckin=snapshot.getValue(Integer.class);
                   editor.putInt("isfirst_checkin",isfirstcheckin);
                   editor.commit();
               }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        myRef6=database.getReference("current_checkin_Date");
        // Keeps the local currentDate in step with the value stored remotely, so the check-in
        // comparison in mHandler uses the last date recorded on the server.
        firebaseListeners.add(myRef6.child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue(String.class)!=null){
                    String currentDate=snapshot.getValue(String.class);
                    editor.putString("currentDate",currentDate);
                    editor.commit();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        myRef7=database.getReference("enable_mail_service");
        // Forwards the mail-service flag to mHandler as message 100. A missing value is sent as 0,
        // which message 100 treats like 1, so the box is checked.
        firebaseListeners.add(myRef7.child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
               if (snapshot.getValue(Integer.class)!=null){
                   int isnotification=snapshot.getValue(Integer.class);
                   Message message=new Message();
                   message.what=100;
                   message.obj=isnotification;
                   mHandler.sendMessage(message);
               }else{
                   Message message=new Message();
                   message.what=100;
                   message.obj=0;
                   mHandler.sendMessage(message);
               }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    private void buy() {
        startActivity(new Intent(mActivity,SupportUs_Activity.class));
    }

    /**
     * Runs on every resume. It first removes any account entries built earlier and then rebuilds
     * them for the current sign-in state. Without the removals, a second resume would show each
     * entry twice.
     */
    private void initView() {
        setting_faq=findPreference("setting_faq");
        setting_privacypolicy=findPreference("setting_privacypolicy");
        setting_feedback=findPreference("setting_feedback");
        setting_sender=findPreference("setting_sender");
        setting_faq.setOnPreferenceClickListener(this);
        setting_privacypolicy.setOnPreferenceClickListener(this);
        setting_feedback.setOnPreferenceClickListener(this);
        setting_sender.setOnPreferenceClickListener(this);

        setting_checkinearncredit=findPreference("setting_checkinearncredit");
        setting_watchvideoearncredit=findPreference("setting_watchvideoearncredit");
        // The summary shows the fractional running total as stored, for example Balance 0.35
        // Credits. Every path that changes the total refreshes it.
        setting_watchvideoearncredit.setSummary(mActivity.getResources().getString(R.string.eachrewardcredit)+" (Balance "+preferences.getString("checkinandwatchvideo_total","0.0")+" Credits)");
        setting_notifications_checkin=(CheckBoxPreference)findPreference("setting_notifications_checkin");
        setting_checkinearncredit.setOnPreferenceClickListener(this);
        setting_watchvideoearncredit.setOnPreferenceClickListener(this);
        setting_notifications_checkin.setOnPreferenceChangeListener(this);
        setting_remindtime=findPreference("setting_remindtime");
        setting_remindtime.setOnPreferenceClickListener(this);
        // The reminder time is stored as two zero-padded strings and shows as 10:00 when unset.
        setting_remindtime.setSummary(mActivity.getResources().getString(R.string.everyday)+" "+preferences.getString("remind_hours","10")+":"+preferences.getString("remind_minutes","00"));


        if (setting_signout!=null){
            PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
            preferenceGroup.removePreference(setting_signout);

        }
        if (preferenceResetPassword!=null){
            PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
            preferenceGroup.removePreference(preferenceResetPassword);
        }
        if (preferenceEmailNotifications!=null){
            PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
            preferenceGroup.removePreference(preferenceEmailNotifications);
        }
        if (preferenceSigninregister!=null){
            PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
            preferenceGroup.removePreference(preferenceSigninregister);
        }
        // Signed-in users get the sign-out, reset-password and mail-notification entries at orders
        // 0, 1 and 2. Signed-out users get only the sign-in entry at order 0.
        if (mAuth.getCurrentUser()!=null){
            showSignoutPreference();
            showResetPasswordPreference();
            showEmailNotificationsPreference();
        }else{
            showSignuporregisterPreference();
        }
    }

    private void showSignoutPreference() {
        setting_signout=new Preference(mActivity);
        setting_signout.setTitle(mActivity.getResources().getString(R.string.signout));
        setting_signout.setKey("setting_signout");
        setting_signout.setOrder(0);
        PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
        // The account group must exist in the XML resource. setOrder places each built entry
        // within it.
        preferenceGroup.addPreference(setting_signout);
        setting_signout.setOnPreferenceClickListener(PrefFragment_fax.this);
        setting_signout.setSummary(mAuth.getCurrentUser().getEmail()+" (Balance "+preferences.getInt("currnetCredits_page",0)+" Credits)");

    }

    /**
     * Builds the reset-password entry as the second item of the account group.
     */
    private void showResetPasswordPreference() {
        preferenceResetPassword=new Preference(mActivity);
        preferenceResetPassword.setTitle(mActivity.getResources().getString(R.string.resetpassword));
        preferenceResetPassword.setKey("setting_resetpassword");
        preferenceResetPassword.setOrder(1);
        PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
        preferenceGroup.addPreference(preferenceResetPassword);
        preferenceResetPassword.setOnPreferenceClickListener(PrefFragment_fax.this);

    }

    /**
     * Builds the mail-notification checkbox unchecked. Its real state arrives later from the
     * enable_mail_service listener through message 100.
     */
    private void showEmailNotificationsPreference() {
        preferenceEmailNotifications=new CheckBoxPreference(mActivity);
        preferenceEmailNotifications.setTitle(mActivity.getResources().getString(R.string.emailnotifications));
        preferenceEmailNotifications.setKey("setting_EmailNotifications");
        preferenceEmailNotifications.setOrder(2);
        preferenceEmailNotifications.setChecked(false);
        PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
        preferenceGroup.addPreference(preferenceEmailNotifications);
        preferenceEmailNotifications.setOnPreferenceChangeListener(PrefFragment_fax.this);

    }

    /**
     * Builds the sign-in entry shown when no user is signed in. Clicking it starts the login
     * screen with request code 888.
     */
    private void showSignuporregisterPreference() {
        preferenceSigninregister=new Preference(mActivity);
        preferenceSigninregister.setTitle(mActivity.getResources().getString(R.string.action_sign_in));
        preferenceSigninregister.setKey("setting_signinregister");
        preferenceSigninregister.setOrder(0);
        PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("title_accountsettings");
        preferenceGroup.addPreference(preferenceSigninregister);
        preferenceSigninregister.setOnPreferenceClickListener(PrefFragment_fax.this);
    }

    /**
     * Chooses the action by the clicked key. Returning false leaves any default handling of the
     * click to the framework.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equals("setting_sender")){
            startActivity(new Intent(mActivity, Activity_SenderPage.class));
        }else if(preference.getKey().equals("setting_checkinearncredit")){
            // Check-in needs the network. It shows a progress dialog, starts loading a native ad
            // for the result dialog, and fetches a date from a website on a worker thread, because
            // network access must stay off the main thread.
            if (Utils.isConnectedInternet(mActivity)){
                showProgressDialog("",mActivity.getResources().getString(R.string.checkinpleasewait));
                loading_NativeAds();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String netDate = Utils.getWebsiteDatetime("https://www.amazon.com");
                        // When a date is returned, it is stored as internetDate on this worker
                        // thread, and message 88 runs the check-in. A null result sends 89, which
                        // shows the failure dialog instead.
                        if (netDate != null) {
                            editor.putString("internetDate", netDate);
                            editor.commit();
                            Message message=new Message();
                            message.what=88;
                            mHandler.sendMessage(message);
                        } else {
                            Message message=new Message();
                            message.what=89;
                            mHandler.sendMessage(message);
                        }
                    }
                }).start();
            }else{
                Toast.makeText(mActivity,mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
            }
        }else if(preference.getKey().equals("setting_remindtime")){
            // The system 12/24 setting decides the picker's mode. Only the exact value 24 switches
            // to the 24-hour view.
            String Builttime = Settings.System.getString(mActivity.getContentResolver(),Settings.System.TIME_12_24);
            AlertDialog.Builder Builder = new AlertDialog.Builder(mActivity);
            View view =mActivity.getLayoutInflater().inflate(R.layout.remindtime_view, null);
            TimePicker timePicker=(TimePicker)view.findViewById(R.id.remindtime_timepicker);
            if(Builttime!=null	&&	Builttime.equals("24")){
                timePicker.setIs24HourView(true);
            }
            // setHour and setMinute exist from API 23, and older versions need the setCurrentHour
            // forms. The stored strings parse as integers, e.g. 07 gives 7.
            if (Build.VERSION.SDK_INT >=23) {
                timePicker.setHour(Integer.valueOf(preferences.getString("remind_hours","10")));
                timePicker.setMinute(Integer.valueOf(preferences.getString("remind_minutes","00")));
            } else{
                timePicker.setCurrentHour(Integer.valueOf(preferences.getString("remind_hours","10")));
                timePicker.setCurrentMinute(Integer.valueOf(preferences.getString("remind_minutes","00")));
            }
            Builder.setTitle("").setView(view).setPositiveButton(mActivity.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Values under ten get a leading zero, so hour 7 and minute 5
                                    // are stored as 07 and 05, while hour 14 and minute 30 are
                                    // stored as 14 and 30, giving a summary of 14:30.
                                    if (Build.VERSION.SDK_INT >=23) {
                                        if (timePicker.getHour()<10){
                                            editor.putString("remind_hours",0+""+timePicker.getHour());
                                        }else{
                                            editor.putString("remind_hours",timePicker.getHour()+"");
                                        }
                                        if (timePicker.getMinute()<10){
                                            editor.putString("remind_minutes",0+""+timePicker.getMinute());
                                        }else{
                                            editor.putString("remind_minutes",""+timePicker.getMinute());
                                        }
                                    } else{
                                        if (timePicker.getCurrentHour()<10){
                                            editor.putString("remind_hours",0+""+timePicker.getCurrentHour());
                                        }else{
                                            editor.putString("remind_hours",""+timePicker.getCurrentHour());
                                        }
                                        if (timePicker.getCurrentMinute()<10){
                                            editor.putString("remind_minutes",0+""+timePicker.getCurrentMinute());
                                        }else{
                                            editor.putString("remind_minutes",""+timePicker.getCurrentMinute());
                                        }
                                    }
                                    // Commit comes before the summary and the reminder call, so
                                    // both are given the preferences with the new time already
                                    // written.
                                    editor.commit();
                                    setting_remindtime.setSummary(mActivity.getResources().getString(R.string.everyday)+" "+preferences.getString("remind_hours","10")+":"+preferences.getString("remind_minutes","00"));

                                    Utils.setNitifatimeCheck(preferences,mActivity);

                                }
                            }).setNegativeButton(mActivity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog dialog = Builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }else if(preference.getKey().equals("setting_watchvideoearncredit")){
            // Watching a video also needs the network. The random index from 0 to 9 picks one of
            // the rewarded ad unit ids in loadRewardedVideoAd.
            if (com.obrevio.tools.Utils.isConnectedInternet(mActivity)){
                showProgressDialog("","Loading...");
                loadRewardedVideoAd((int)(Math.random()*10));

            }else{
                Toast.makeText(mActivity,mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
            }
        }else if(preference.getKey().equals("setting_signout")){
            // Sign-out happens only after the user confirms in this warning dialog.
            showworingDialogTip(mActivity,mActivity.getResources().getString(R.string.warning),mActivity.getResources().getString(R.string.areyouexitaccount));

        }else if(preference.getKey().equals("setting_resetpassword")){
            // The reset mail goes to the signed-in account's address. A message naming that
            // address is shown at once, without waiting for the send result.
            if(mAuth!=null && mAuth.getCurrentUser()!=null){
                mAuth.sendPasswordResetEmail(mAuth.getCurrentUser().getEmail());
                Utils.resetPassword(mActivity, mActivity.getResources().getString(R.string.resetpassword), mActivity.getResources().getString(R.string.resetlink) + " " + mAuth.getCurrentUser().getEmail() + " , " + mActivity.getResources().getString(R.string.pleasepaycheck));

            }

        }else if(preference.getKey().equals("setting_signinregister")){
            // The login screen is started from the fragment so that this fragment's
            // onActivityResult receives request code 888. Login index 0 is set on the application
            // before the screen opens.
            if(mAuth!=null && mAuth.getCurrentUser()==null){
                mapp.setLogin_index(0);
                Intent intent=new Intent(mActivity, LoginActivity.class);
                startActivityForResult(intent,888);
            }
        }else if(preference.getKey().equals("setting_faq")){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/faq")));
        }else if (preference.getKey().equals("setting_privacypolicy")){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/privacy")));

        }else if (preference.getKey().equals("setting_feedback")){
            // Builds one send intent per installed activity whose package or class name contains
            // one of a few mail-related substrings. Each intent is pinned to that package and
            // carries the recipient, a subject and the device info as body.
            fillinfo();
            Intent intento = new Intent(Intent.ACTION_SEND);
            intento.setType("plain/text");
            String[] recipients = new String[]{"feedback@support.example"};
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(intento, 0);
            if(!resInfos.isEmpty()) {
                for(ResolveInfo resInfo : resInfos) {
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    // This subject is replaced below for every matched app, and apps that don't
                    // match are dropped.
                    intent.putExtra(Intent.EXTRA_SUBJECT,"Top Scanner Fax");
                    // Only use common things
                    if (resInfo.activityInfo.packageName.toLowerCase().contains("mail")
                            || resInfo.activityInfo.name.toLowerCase().contains("mail")
                            || resInfo.activityInfo.packageName.toLowerCase().contains("inbox")
                            || resInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                            || resInfo.activityInfo.name.toLowerCase().contains("blue")
                            || resInfo.activityInfo.packageName.toLowerCase().contains("outlook")){
                        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Top Scanner Fax Feedback");
                        intent.putExtra(Intent.EXTRA_TEXT, info);
                        intent.setPackage(resInfo.activityInfo.packageName);
                        targetShareIntents.add(intent);
                    }
                }
                // The first matched intent becomes the chooser's main target, and the rest are
                // offered as initial intents, so only the matched apps appear. With no match, a
                // toast is shown instead.
                if (!targetShareIntents.isEmpty()) {
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.sendfeedback));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                    mActivity.startActivityForResult(chooserIntent, 3);
                }else{
                    Toast.makeText(mActivity,"Can\'t find mail application",Toast.LENGTH_SHORT).show();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The new state comes from flipping the stored boolean, not from the passed value, so the
        // stored flag and the box have to stay in step.
        if(preference.getKey().equals("setting_notifications_checkin")){
            if (preferences.getBoolean("setting_notifications_checkin",false)){
                editor.putBoolean("setting_notifications_checkin",false);
                editor.commit();
            }else{
                editor.putBoolean("setting_notifications_checkin",true);
                editor.commit();
                // Only turning reminders on calls the scheduling helper. Turning them off just
                // stores false.
                Utils.setNitifatime(preferences,mActivity);
            }
        }else if(preference.getKey().equals("setting_EmailNotifications")){
            // Mail notifications are written remotely as 1 for on and 2 for off, which matches how
            // message 100 reads them back.
            if (preferences.getBoolean("setting_EmailNotifications",false)){
                editor.putBoolean("setting_EmailNotifications",false);
                editor.commit();
                myRef7.child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
            }else{
                editor.putBoolean("setting_EmailNotifications",true);
                editor.commit();
                myRef7.child(FireBaseUtils.getCuurentUserUUID()).setValue(1);
            }
        }
        // Returning true lets the checkbox accept the change and update its display.
        return true;
    }

    /**
     * These fields are filled when the check-in dialog is inflated. The native ad callback uses
     * them to attach an ad that arrives after the dialog is already open.
     */
    private Dialog check_viewdialog;
    private NativeAd unifiedNativeAd11;
    private RelativeLayout checkin_nativeads_relativelayout;
    private NativeAdView checkin_native_ads_unifiedNativeAdView;
    /**
     * Shows the check-in result text in a dialog with a native ad slot. The slot starts hidden,
     * and the close icon stays hidden. An ad that has already loaded is bound at once; otherwise
     * loading_NativeAds can fill the slot later through the saved fields. The dialog is not shown
     * while the activity is finishing.
     */
    private void show_checkin_dailog(NativeAd unifiedNativeAd, String str){
        View view=mActivity.getLayoutInflater().inflate(R.layout.native_checkin_ads_dialog,null);
        checkin_nativeads_relativelayout=(RelativeLayout)view.findViewById(R.id.checkin_nativeads_relativelayout);
        checkin_native_ads_unifiedNativeAdView=(NativeAdView) view.findViewById(R.id.checkin_native_ads_unifiedNativeAdView);
        MediaView mediaView=(MediaView)view.findViewById(R.id.checkin_native_ads_media);
        TextView tipTextview=(TextView)view.findViewById(R.id.checkin_msg_textview);
        tipTextview.setText(str);
        ImageView remove=(ImageView)view.findViewById(R.id.checkin_remove_nativeads);
        checkin_nativeads_relativelayout.setVisibility(View.GONE);
        remove.setVisibility(View.GONE);
        checkin_native_ads_unifiedNativeAdView.setMediaView(mediaView);
        if (unifiedNativeAd!=null){
            checkin_nativeads_relativelayout.setVisibility(View.VISIBLE);
            checkin_native_ads_unifiedNativeAdView.setNativeAd(unifiedNativeAd);
            // The video callback only passes on to the default end handling.
            VideoController vc = unifiedNativeAd.getMediaContent().getVideoController();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }else{
           checkin_nativeads_relativelayout.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);

        builder.setView(view)
                .setNegativeButton(mActivity.getResources().getString(R.string.igotit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();


                    }
                });
        check_viewdialog=builder.create();
        check_viewdialog.setCanceledOnTouchOutside(true);
        if (!mActivity.isFinishing()){
            check_viewdialog.show();

        }
    }
    /**
     * Starts one native ad request. The result is kept in unifiedNativeAd11 for the next check-in
     * dialog and, if a dialog's views already exist, bound into them directly. Video starts muted,
     * one image is requested, the ad choices icon sits top-left, and image assets are returned as
     * images rather than URLs.
     */
    public void loading_NativeAds(){
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setReturnUrlsForImageAssets(false)
                .build();
        AdLoader adLoader = new AdLoader.Builder(mActivity, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        unifiedNativeAd11=unifiedNativeAd;
                        if (checkin_nativeads_relativelayout!=null&&checkin_native_ads_unifiedNativeAdView!=null){
                            checkin_nativeads_relativelayout.setVisibility(View.VISIBLE);
                            checkin_native_ads_unifiedNativeAdView.setNativeAd(unifiedNativeAd);
                                   VideoController vc = unifiedNativeAd.getMediaContent().getVideoController();
                                   vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                       @Override
                                       public void onVideoEnd() {
                                           super.onVideoEnd();
                                       }
                                   });
                        }

                    }
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(new AdListener() {
                    // A failed load is ignored, so the dialog simply shows without an ad.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                }).build();
    adLoader.loadAd(new AdRequest.Builder().build());

    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so every
     * case below runs there, even for messages from the check-in worker thread or an SDK callback.
     * Codes: 88 and 89 are the check-in result, 1000 and 1001 a rewarded ad loaded or failed, 100
     * the mail flag, 12 and 13 the credit sync after login.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 88:
                    hideProgressDialog();
                    // An empty stored date means no check-in has ever been recorded. This is
                    // therefore the first check-in, and the earned page receives the value 2.
                    if (preferences.getString("currentDate","").equals("")){
                        editor.putString("currentDate",preferences.getString("internetDate",""));
                        editor.commit();
                        myRef6.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getString("currentDate",""));
                        // One credit is added to the fractional total and formatted to two
                        // decimals, e.g. 0.35 becomes 1.35.
                        editor.putString("checkinandwatchvideo_total",getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0"))+1));
                        editor.commit();
                        // History is uploaded as type 1 with amount 1 before the new total is
                        // written to Firebase.
                        uploadCheck(1,1);
                        myRef4.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getString("checkinandwatchvideo_total","0.0"));
                        // Schedules the next reminder for tomorrow's reminder time.
                        setEarnCredits_Notif1cation();
                        editor.putInt("earnedcredit_page",2);
                        editor.commit();
                        Intent earncredit=new Intent(mActivity,Activity_EarnedCreditPage.class);
                        startActivity(earncredit);
                    }else{
                        // A date equal to the last check-in means today is already done, so only
                        // the dialog is shown and nothing is credited. A different date repeats
                        // the first-check-in steps, with page value 3.
                        if (preferences.getString("internetDate","").equals(preferences.getString("currentDate",""))){
                            show_checkin_dailog(unifiedNativeAd11,mActivity.getResources().getString(R.string.todayhasbeen));
                        }else{
                            editor.putString("currentDate",preferences.getString("internetDate",""));
                            editor.commit();
                            myRef6.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getString("currentDate",""));
                            editor.putString("checkinandwatchvideo_total",getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0"))+1));
                            editor.commit();
                            uploadCheck(1,1);
                            myRef4.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getString("checkinandwatchvideo_total","0.0"));
                            setEarnCredits_Notif1cation();
                            editor.putInt("earnedcredit_page",3);
                            editor.commit();
                            Intent earncredit=new Intent(mActivity,Activity_EarnedCreditPage.class);
                            startActivity(earncredit);
                        }
                    }
                    // These two steps run after either branch. autoExchangecredit moves whole
                    // credits from the total into the balance, e.g. 1.35 gives one credit and
                    // leaves 0.35.
                    setting_watchvideoearncredit.setSummary(mActivity.getResources().getString(R.string.eachrewardcredit)+" (Balance "+preferences.getString("checkinandwatchvideo_total","0.0")+" Credits)");
                    autoExchangecredit();

                    break;
                case 89:
                    hideProgressDialog();
                    show_checkin_dailog(unifiedNativeAd11,mActivity.getResources().getString(R.string.checkinfailed));
                    break;
                case 1000:
                    hideProgressDialog();
                    // The loaded ad is shown with adCallback, which grants the reward.
                    RewardedAd mRewardedAd=(RewardedAd)msg.obj;
                    if (mRewardedAd!=null){
                        mRewardedAd.show(mActivity, adCallback);
                    }else{
                        Toast.makeText(mActivity,mActivity.getResources().getString(R.string.toinitializethevideo), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The ad failed to load, so only the progress dialog is closed and a toast is
                // shown.
                case 1001:
                    hideProgressDialog();
                    Toast.makeText(mActivity,mActivity.getResources().getString(R.string.adloadingfailed), Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    // Acts only once the signed-in mail checkbox exists. Values 0 and 1 check it,
                    // 2 unchecks it, and any other value changes nothing. The stored boolean is
                    // set to match the box, which onPreferenceChange relies on.
                    if (preferenceEmailNotifications!=null){
                        int isshow=(int)msg.obj;
                        switch (isshow) {
                            case 0:
                                    preferenceEmailNotifications.setChecked(true);
                                    editor.putBoolean("setting_EmailNotifications", true);
                                    editor.commit();
                                break;
                            case 1:
                                preferenceEmailNotifications.setChecked(true);
                                editor.putBoolean("setting_EmailNotifications", true);
                                editor.commit();
                                break;
                            case 2:
                                preferenceEmailNotifications.setChecked(false);
                                editor.putBoolean("setting_EmailNotifications", false);
                                editor.commit();

                                break;
                        }
                    }

                    break;
                // Codes 9 to 11 only show fixed toasts.
                case 9:
                    Toast.makeText(mActivity,mActivity.getResources().getString(R.string.todayhasbeen), Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(mActivity,"Earned 15 credit success!", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(mActivity,"Earned 1 credit success!", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    hideProgressDialog();
                    Toast.makeText(mActivity,getResources().getString(R.string.creditssyncsuccess), Toast.LENGTH_SHORT).show();
                    autoExchangecredit();
                    // After a login sync, the balance on the sign-out entry is refreshed from the
                    // newly stored credits.
                    if (setting_signout!=null){
                        setting_signout.setSummary(mAuth.getCurrentUser().getEmail()+" (Balance "+preferences.getInt("currnetCredits_page",0)+" Credits)");
                    }
                    break;
                case 13:
                    hideProgressDialog();
                    Toast.makeText(mActivity,getResources().getString(R.string.creditssyncfailed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Confirmation dialog for sign-out. The parameter shadows the field of the same name.
     */
    private void showworingDialogTip(final Activity mActivity, String str, String str1) {
        android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(mActivity);
        builder.setTitle(str).setMessage(str1).setPositiveButton(mActivity.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Signs out, disables the entry, clears its balance and the stored
                        // credits, sets login index 1, calls the application's exit, then opens
                        // login and finishes this activity. The user check means nothing happens
                        // if no one is signed in any more.
                        if(mAuth!=null&&mAuth.getCurrentUser()!=null){
                            mAuth.signOut();
                            setting_signout.setEnabled(false);
                            setting_signout.setSummary("");
                            editor.putInt("currnetCredits_page",0);
                            editor.commit();
                            mapp.setLogin_index(1);
                            mapp.exit();
                            startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        }

                    }
                }).setNegativeButton(mActivity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    public boolean isEmail(String strEmail){
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Reads this app's version name from the package manager for the feedback body.
     */
    public String getVersion() {
        String version = null;
        PackageManager manager = mActivity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = info.versionName;
        return version;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any dialog held in mDialog and detaches the Firebase listeners added by
        // onResume, so those callbacks stop writing preferences while the screen is paused.
        if(mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog=null;
        firebaseListeners.removeAll();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts from an empty string each time so repeated sends don't stack text. It produces three
     * lines: the device model, the Android release and the app version.
     */
    public void fillinfo(){
        info = "";
        info = info + "Model : " + Build.MODEL+"\n";
        info = info + "Release : " + Build.VERSION.RELEASE+"\n";
        info = info + "App : " + getVersion()+"\n";
    }
    /**
     * Sets the next reminder to tomorrow at the stored reminder time. Adding 24 hours gives
     * tomorrow's date, then the hour, minute and second are overwritten, e.g. 15:30 today with
     * 10:00 stored gives 10:00:00 tomorrow. The result is stored as a millisecond string before
     * the alarm helper is called.
     */
    private void setEarnCredits_Notif1cation() {
        Calendar cal = Calendar.getInstance();
        long theTime=cal.getTimeInMillis();
        cal.setTimeInMillis(theTime+24*60*60*1000);
        int	year=	cal.get(Calendar.YEAR);
        int month=	cal.get(Calendar.MONTH);
        int	date= cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, date);
        cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(preferences.getString("remind_hours","10")));
        cal.set(Calendar.MINUTE, Integer.valueOf(preferences.getString("remind_minutes","00")));
        cal.set(Calendar.SECOND, 0);
        editor.putString("enrncredits_notification_time", cal.getTimeInMillis()+"");
        editor.commit();
        Utils.setAlamrDateTime(mActivity);

    }
    /**
     * Any index outside 1 to 9, including 0, keeps the default unit id. Load results return
     * through mHandler as 1000 carrying the ad, or as 1001.
     */
    private void loadRewardedVideoAd(int index) {
        String adid="YOUR_REWARDED_AD_UNIT_ID_0";
        switch (index){
            case 1:
                adid="YOUR_REWARDED_AD_UNIT_ID_1";
                break;
            case 2:
                adid="YOUR_REWARDED_AD_UNIT_ID_2";
                break;
            case 3:
                adid="YOUR_REWARDED_AD_UNIT_ID_3";
                break;
            case 4:
                adid="YOUR_REWARDED_AD_UNIT_ID_4";
                break;
            case 5:
                adid="YOUR_REWARDED_AD_UNIT_ID_5";
                break;
            case 6:
                adid="YOUR_REWARDED_AD_UNIT_ID_6";
                break;
            case 7:
                adid="YOUR_REWARDED_AD_UNIT_ID_7";
                break;
            case 8:
                adid="YOUR_REWARDED_AD_UNIT_ID_8";
                break;
            case 9:
                adid="YOUR_REWARDED_AD_UNIT_ID_9";
                break;

        }
        RewardedAd.load(mActivity, adid,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Message message=new Message();
                        message.what=1001;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Message message=new Message();
                        message.what=1000;
                        message.obj=rewardedAd;
                        mHandler.sendMessage(message);
                    }
                });
    }
    /**
     * Grants one credit per earned reward. It adds 1 to the fractional total, writes the total to
     * Firebase, updates the summary, exchanges whole credits and uploads history as type 2.
     */
    OnUserEarnedRewardListener adCallback=new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            Toast.makeText(mActivity,"Earned 1 credit success!", Toast.LENGTH_SHORT).show();
            editor.putString("checkinandwatchvideo_total",getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0"))+1));
            editor.commit();
            myRef4.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getString("checkinandwatchvideo_total","0.0"));
            setting_watchvideoearncredit.setSummary(mActivity.getResources().getString(R.string.eachrewardcredit)+" (Balance "+preferences.getString("checkinandwatchvideo_total","0.0")+" Credits)");
            autoExchangecredit();
            uploadCheck(2,1);
        }

        public void onRewardedAdFailedToShow(int errorCode) {

        }

        public void onRewardedAdOpened() {

        }

        // Starts loading another video with an index from 0 to 4.
        public void onRewardedAdClosed() {
            loadRewardedVideoAd((int)(Math.random()*5));
        }

    };
    /**
     * Runs only when the total is at least 1 and either mAuth is null or a user is signed in. The
     * part before the last dot becomes credits and the rest stays, so 3.75 gives 3 credits and a
     * stored total of 0.75. The credits are added to both the current balance and the exchanged
     * sum, and all three values are written to Firebase.
     */
    private void autoExchangecredit() {
        if (Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0"))>=1){
            if (mAuth==null||mAuth.getCurrentUser()!=null){
                String doub1=String.valueOf(Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0")).doubleValue());
                int trindex=doub1.lastIndexOf(".");
                int credits=Integer.valueOf(doub1.substring(0,trindex));
                String decimalstr=doub1.substring(trindex,doub1.length());
                editor.putString("checkinandwatchvideo_total","0"+decimalstr);
                editor.commit();
                myRef4.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getString("checkinandwatchvideo_total","0.0"));
                editor.putInt("currnetCredits_page",preferences.getInt("currnetCredits_page",0)+credits);
                editor.putInt("total_exchange_credits",preferences.getInt("total_exchange_credits",0)+credits);
                editor.commit();
                myRef5.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("total_exchange_credits",0));
                myRef.child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("currnetCredits_page",0));
                setting_watchvideoearncredit.setSummary(mActivity.getResources().getString(R.string.eachrewardcredit)+" (Balance "+preferences.getString("checkinandwatchvideo_total","0.0")+" Credits)");
                if (setting_signout!=null){
                    // A missing sign-out entry is created here so the new balance has somewhere to
                    // show.
                    setting_signout.setSummary(mAuth.getCurrentUser().getEmail()+" (Balance "+preferences.getInt("currnetCredits_page",0)+" Credits)");
                }else{
                    showSignoutPreference();
                }
            }
        }

    }
    /**
     * Locale.US forces a dot as decimal mark, which the later Double.valueOf parsing and the dot
     * split in autoExchangecredit depend on. For example, 2.5 gives 2.50, and a NaN input, which
     * would format as NaN, becomes 0.00.
     */
    public static String getTwoDecimalType(Object object) {
        String result=String.format(Locale.US, "%.2f", object);
        if ("NaN".equals(result)) {
            result="0.00";
        }
        return result;
    }
    /**
     * Handles only request 888 with result 999. The balance is read once from the user path and
     * stored, as 0 when absent, and message 12 refreshes the display. A cancelled read sends 13
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch(requestCode){
            case 888:
                if (resultCode==999){
                    showProgressDialog("",mActivity.getResources().getString(R.string.synchcreditspleasewait));
                    myRef = database.getReference("user");
                    myRef.child(FireBaseUtils.getCuurentUserUUID()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            if (snapshot.getValue(Integer.class)!=null){
                                int credits=snapshot.getValue(Integer.class);
                                editor.putInt("currnetCredits_page",credits);
                                editor.commit();
                                Message message=new Message();
                                message.what=12;
                                mHandler.sendMessage(message);
                            }else{
                                editor.putInt("currnetCredits_page",0);
                                editor.commit();
                                Message message=new Message();
                                message.what=12;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Message message=new Message();
                            message.what=13;
                            mHandler.sendMessage(message);
                        }
                    });
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    /**
     * Picks the credit figure for the history entry. Without a user id, or with no signed-in user,
     * it is the integer part of the running total, e.g. 2.40 gives 2; otherwise it is the stored
     * balance. istype is 1 for check-in and 2 for a watched video in the calls shown.
     */
    private void uploadCheck(int istype,int	watchvideos_amount){
        int credits=0;
        if("".equals(FireBaseUtils.getCuurentUserUUID())){
            String doub1=String.valueOf(Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0")).doubleValue());
            int trindex=doub1.lastIndexOf(".");
            credits=Integer.valueOf(doub1.substring(0,trindex));
        }else{
            if(mAuth!=null&&mAuth.getCurrentUser()==null){
                String doub1=String.valueOf(Double.valueOf(preferences.getString("checkinandwatchvideo_total","0.0")).doubleValue());
                int trindex=doub1.lastIndexOf(".");
                credits=Integer.valueOf(doub1.substring(0,trindex));
            }else
                credits=preferences.getInt("currnetCredits_page",0);
        }
            Utils.uploadHistory(istype,watchvideos_amount,credits,null,null);
    }
    /**
     * Reuses one dialog: it creates the dialog when none exists, updates the title and message if
     * it is showing, then shows it. The dialog has no progress value and the user can't cancel it.
     */
    private void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }
    /**
     * Skips the dismiss while the activity is finishing, and always drops the reference, so the
     * next show builds a new dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !mActivity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }


}
