/*
 * Static accessors for the signed-in Firebase user and for top-level Realtime Database nodes. Each
 * reference getter asks FirebaseDatabase.getInstance() afresh and returns the root child of one
 * fixed name, so the class keeps no state of its own beyond the Firebase singletons. The user
 * getters read FirebaseAuth's current user on every call, so they reflect any sign-in or sign-out
 * made since.
 */
package com.welrodor.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The signed-in fax user and the database nodes of each user's credits, keyed by user id.
 */
public class FireBaseUtils {

    /**
     * Returns null while no one is signed in; callers that dereference the result must check this
     * first.
     */
    public static FirebaseUser getCuurentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** The signed-in user's id; "" when no one is signed in. */
    public static String getCuurentUserUUID() {
        // Calls getCuurentUser twice, checking for null before reading the id, so a signed-out
        // state yields "" rather than an exception.
        return getCuurentUser() == null ? "" : getCuurentUser().getUid();
    }

    /** Each user's credits, under the node the fax settings read and write them in. */
    public static DatabaseReference getUserCredits_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("user");
    }

    /**
     * Like every reference getter in this class, this only builds a reference and performs no read
     * or write; listeners, setValue or child() calls on the result do the work.
     */
    public static DatabaseReference getUser_Total_buy_credits_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("Total_buy_credits");
    }

    public static DatabaseReference getUser_buyHistory_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("buyHistory");
    }

    public static DatabaseReference getUser_buy_list_false_purchase_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("buy_list_false_purchase");
    }

    public static DatabaseReference getUser_enable_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("user_enable");
    }

    public static DatabaseReference getUser_more_creits_enable_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("more_creits_enable");
    }

    public static DatabaseReference getUser_user_get_free_creits_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("user_get_free_creits");
    }

    public static String getCuurentUserEmail() {
        // Precondition: a user must be signed in, because the current user is dereferenced without
        // a null check.
        return getCuurentUser().getEmail();
    }

    public static DatabaseReference getUser_user_isfirstcheckin_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("user_isfirstcheckin");
    }

    public static DatabaseReference getUser_current_checkin_Date_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("current_checkin_Date");
    }

    public static DatabaseReference getUser_enable_mail_service_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("enable_mail_service");
    }

    public static DatabaseReference getUser_send_history_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("send_history");
    }

    public static DatabaseReference getUser_Rebate_history_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("Rebate_history");
    }
}
