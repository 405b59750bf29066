package com.welrodor.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The signed-in fax user and the database nodes of each user's credits, keyed by user id.
 */
public class FireBaseUtils {

    public static FirebaseUser getCuurentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static String getCuurentUserUUID() {
        return getCuurentUser().getUid();
    }

    public static DatabaseReference getUserCredits_DatabaseReference() {
        return FirebaseDatabase.getInstance().getReference("credits");
    }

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
}
