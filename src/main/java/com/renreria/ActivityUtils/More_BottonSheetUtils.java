/*
 * Shows a bottom sheet with a title bar, a close icon and a vertical list of PopuDao entries,
 * whose adapter also receives the caller's Handler. Callers construct it with the list, handler
 * and title, then call showBottonSheetDialog, which builds a new dialog on every call.
 */
package com.renreria.ActivityUtils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talnevan.entity.PopuDao;
import com.renreria.adpter.More_RecyclerViewAdapater;
import com.studio.topscanner.R;

import java.util.ArrayList;

public class More_BottonSheetUtils {
    private BottomSheetBehavior<View> mDialogBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private Activity mActivity;
    private More_RecyclerViewAdapater more_RecyclerViewAdapater;
    /**
     * The list is static, so each construction replaces it for every instance, and a dialog built
     * later by an older instance shows the newest list.
     */
    private static ArrayList<PopuDao> moreData;
    private String title;
    private Handler mhandler;

    public More_BottonSheetUtils(Activity mActivity, ArrayList<PopuDao> morestrings, Handler mhandler,String title) {
        this.mActivity = mActivity;
        More_BottonSheetUtils.moreData = morestrings;
        this.mhandler = mhandler;
        this.title = title;
    }


    /**
     * Returns the dialog even when the activity is finishing and the dialog was therefore not
     * shown.
     */
    public BottomSheetDialog showBottonSheetDialog(){
        mBottomSheetDialog = new BottomSheetDialog(mActivity, R.style.BottomSheetDialog);
        View view = mActivity.getLayoutInflater().inflate(R.layout.more_recycleview, null);
        RelativeLayout showBotton_title_relativelayout = (RelativeLayout) view.findViewById(R.id.showBotton_title_relativelayout);
        TextView showBotton_title = (TextView) view.findViewById(R.id.showBotton_title);
        showBotton_title.setText(title);
        showBotton_title_relativelayout.setVisibility(View.VISIBLE);
        RecyclerView more_recyclerview = (RecyclerView) view.findViewById(R.id.more_recyclerview);
        ImageView showBotton_cancel = (ImageView)view.findViewById(R.id.showBotton_cancel);
        showBotton_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon dismisses only a dialog that is showing, then drops the reference
                // either way.
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()){
                    mBottomSheetDialog.dismiss();
                }
                mBottomSheetDialog = null;
            }
        });
        more_recyclerview.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
        more_RecyclerViewAdapater = new More_RecyclerViewAdapater(mActivity, moreData, mhandler);
        more_recyclerview.setAdapter(more_RecyclerViewAdapater);
        mBottomSheetDialog.setContentView(view);

        // The sheet container is the inflated view's parent, which exists only after
        // setContentView, so this lookup must stay after that call.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // With skipCollapsed false, an expanded sheet swiped down stops at the collapsed height
        // before it can be hidden.
        mDialogBehavior.setSkipCollapsed(false);
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so the
        // show is skipped then.
        if (!mActivity.isFinishing()){
            mBottomSheetDialog.show();
        }
        return mBottomSheetDialog;
    }

}
