package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.renreria.PDFview.HorizontalListView;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import java.util.ArrayList;

public class Activity_MoreProcess1 extends BaseActivity
{

    /**
     * 1-based page number. The current page's entry is always read at num - 1, so the list must
     * hold at least num entries.
     */
    private int num = 1;
    private HorizontalListView moreprocess1_activity_horizontalListView;
    private MoreProcessViewPager moreprocess_viewpager;
    private LinearLayout moreprocess_rotate_linearlayout;
    private LinearLayout moreprocess_fitler_linearlayout;
    private LinearLayout moreprocess_delete_linearlayout;
    private LinearLayout moreprocess_retake_linearlayout;
    private LinearLayout moreprocess_crop_linearlayout;
    private ImageView moreprocess_save_imageview;
    private LinearLayout moreprocess_all_imageprocess_applyallpagses_linearlayout;
    private ImageView moreprocess_all_imageprocess_applyallpagses_imageview;
    private RelativeLayout moreprocess1_activity_horizontalListView_relativelayout;
    private ImageView moreprocess_rotate_imageview;
    private ImageView moreprocess_fitler_imageview;
    private ImageView moreprocess_delete_imageview;
    private ImageView moreprocess_retake_imageview;
    private ImageView moreprocess_crop_imageview;
    private TextView moreprocess_rotate_textview;
    private TextView moreprocess_fitler_textview;
    private TextView moreprocess_delete_textview;
    private TextView moreprocess_retake_textview;
    private TextView moreprocess_crop_textview;
    /**
     * Horizontal list position (0-6) of the filter in use. It is set at the end of
     * initViewAndListener from id.
     */
    private int current_process_index = 0;
    private Activity_MoreProcess1 mActivity;
    private boolean is_signature_and_graffiti = false;
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;
    private SharedPreferences preferences;
    private ImageView bw1;
    private ImageView bw2;
    private ImageView bw3;
    private ImageView bw4;
    private ImageView bw5;
    /**
     * Stored process code. Its band of six chooses the filter, and its remainder mod 6 chooses one
     * of five buttons.
     */
    private int lastid;
    private int id;
    private ImageView oldimageview;
    private MyApplication mapp;
    private ProgressBar process_progreebar;
    private TextView more_process_pages_textview;
    private ImageView more_process_photo_back;
    private LinearLayout bwlayout;
    private ImageView more_process_left_imageview;
    private ImageView more_process_right_imageview;
    private boolean is_applyallpages = false;
    private int[] mid;
    private int[] mid2;
    private boolean isRunning = false;
    private int oldid = 2;
    private int curryid = 1;


    private void initViewAndListener()
    {

        // These are parallel arrays: index k holds the plain and ringed drawable for button
        // bw(k+1), so one index (oldid) serves both.
        mid = new int[]{R.drawable.yuan5, R.drawable.yuan4, R.drawable.yuan3, R.drawable.yuan2, R.drawable.yuan1};
        mid2 = new int[]{R.drawable.yuan5_huan, R.drawable.yuan4_huan, R.drawable.yuan3_huan, R.drawable.yuan2_huan, R.drawable.yuan1_huan};

        more_process_left_imageview = (ImageView) findViewById(R.id.more_process_left_imageview);
        more_process_right_imageview = (ImageView) findViewById(R.id.more_process_right_imageview);
        more_process_left_imageview.setOnClickListener(mListener);
        more_process_right_imageview.setOnClickListener(mListener);


        more_process_pages_textview = (TextView)findViewById(R.id.more_process_pages_textview);

        moreprocess_rotate_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_rotate_linearlayout);
        moreprocess_fitler_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_fitler_linearlayout);
        moreprocess_delete_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_delete_linearlayout);
        moreprocess_retake_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_retake_linearlayout);
        moreprocess_crop_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_crop_linearlayout);
        moreprocess_rotate_imageview = (ImageView)findViewById(R.id.moreprocess_rotate_imageview);
        moreprocess_fitler_imageview = (ImageView)findViewById(R.id.moreprocess_fitler_imageview);
        moreprocess_delete_imageview = (ImageView)findViewById(R.id.moreprocess_delete_imageview);
        moreprocess_retake_imageview = (ImageView)findViewById(R.id.moreprocess_retake_imageview);
        moreprocess_crop_imageview = (ImageView)findViewById(R.id.moreprocess_crop_imageview);
        moreprocess_rotate_textview = (TextView)findViewById(R.id.moreprocess_rotate_textview);
        moreprocess_fitler_textview = (TextView)findViewById(R.id.moreprocess_fitler_textview);
        moreprocess_delete_textview = (TextView)findViewById(R.id.moreprocess_delete_textview);
        moreprocess_retake_textview = (TextView)findViewById(R.id.moreprocess_retake_textview);
        moreprocess_crop_textview = (TextView)findViewById(R.id.moreprocess_crop_textview);

        moreprocess_rotate_linearlayout.setOnClickListener(mListener);
        moreprocess_fitler_linearlayout.setOnClickListener(mListener);
        moreprocess_delete_linearlayout.setOnClickListener(mListener);
        moreprocess_retake_linearlayout.setOnClickListener(mListener);
        moreprocess_crop_linearlayout.setOnClickListener(mListener);

        moreprocess_viewpager = (MoreProcessViewPager)findViewById(R.id.moreprocess_viewpager);

        moreprocess_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                show_pageselectMethod(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
                switch (i)
                {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // This reads the current page's entry, so dragging the pager before the
                        // list holds page num would throw.
                        Log.i("TAG", "===========lastid11=====" + curryid + "   " + current_imageprocessDao_list.get(num - 1).getProcess_lastid());
                        break;
                }
            }

        });

        moreprocess_save_imageview = (ImageView)findViewById(R.id.moreprocess_save_imageview);
        moreprocess_save_imageview.setOnClickListener(mListener);

        moreprocess_all_imageprocess_applyallpagses_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_all_imageprocess_applyallpagses_linearlayout);
        moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.VISIBLE);

        moreprocess_all_imageprocess_applyallpagses_imageview = (ImageView) findViewById(R.id.moreprocess_all_imageprocess_applyallpagses_imageview);

        // The initial icon mirrors is_applyallpages, which is false until the user turns the
        // option on.
        if(is_applyallpages)
        {
            moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop_sel);
        }else
        {
            moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop);
        }

        moreprocess_all_imageprocess_applyallpagses_linearlayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Turning the option on applies the current processing to all pages at once.
                // Turning it off only clears the flag and icon; it does not undo what was applied.
                if(is_applyallpages)
                {
                    moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop);
                    is_applyallpages = false;
                }else {
                    moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop_sel);
                    is_applyallpages = true;
                    applytoallpages();
                }
            }
        });

        //==================更多功能moreprocess1_activity_horizontalListView======================

        moreprocess1_activity_horizontalListView_relativelayout = (RelativeLayout)findViewById(R.id.moreprocess1_activity_horizontalListView_relativelayout);
        moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);

        moreprocess1_activity_horizontalListView = (HorizontalListView)findViewById(R.id.moreprocess1_activity_horizontalListView);

        moreprocess1_activity_horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // This check runs before anything else. If the current page (num is 1-based) has
                // no processed image yet, every filter tap is refused with a wait message.
                if (current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath() == null)
                {
                    Toast.makeText(mActivity, getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
                    return;
                }

                // List positions 0-6 each select one filter. The code passed to show_clearmarks is
                // position + 7, so 7 to 13.
                switch (i)
                {

                    case 0:
                        // While isRunning is set, a tap only shows a busy toast; the filter is not
                        // queued.
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            // Tapping the filter already in use does nothing, so the page is not
                            // reprocessed.
                            if (current_process_index != 0)
                            {
                                // With signature or graffiti marks present, the filter goes
                                // through show_clearmarks instead of being applied straight away.
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 7);
                                } else
                                {
                                    process_bw1_meonth();
                                }
                            }
                        }
                        break;

                    case 1:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 1)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 8);
                                } else
                                {
                                    process_mgauto_meonth();
                                }
                            }
                        }

                        break;
                    case 2:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 2)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 9);
                                } else
                                {
                                    process_bw2_meonth();
                                }
                            }
                        }
                        break;

                    case 3:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 3)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 10);
                                } else
                                {
                                    process_photo_meonth();
                                }
                            }
                        }
                        break;

                    case 4:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 4)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 11);
                                } else
                                {
                                    process_color1_meonth();
                                }
                            }
                        }
                        break;

                    case 5:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 5)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 12);
                                } else
                                {
                                    process_color2_meonth();
                                }
                            }
                        }
                        break;

                    case 6:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 6)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 13);
                                } else
                                {
                                    process_gray_meonth();
                                }
                            }
                        }
                        break;

                }

            }
        });

        more_process_photo_back = (ImageView)findViewById(R.id.more_process_photo_back);
        more_process_photo_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showBackmethod();
            }
        });

        bwlayout = (LinearLayout)findViewById(R.id.bwlayout);
        // mapp and preferences must be set before this method runs. When nothing is stored, page
        // size defaults to 1 and processid to 2.
        mapp.setSizeid(preferences.getInt("pagesize", 1));
        id = preferences.getInt("processid", 2);
        // Only processid 4 derives the type from the stored process code; every other processid is
        // used as the process type directly.
        if (preferences.getInt("processid", 2) != 4)
        {
            mapp.setProcessstype(preferences.getInt("processid", 2));
        } else
        {
            // map the stored process value to a process type
            int process = preferences.getInt("process", 3);
            int type = 0;
            // Testing 0 first matters: it would otherwise match process < 6 and give type 2
            // instead of 1.
            if ((process > 24 && process < 30) || process == 0)
            {
                type = 1;
            } else if (process == 6)
            {
                type = 3;
            } else if (process < 6)
            {
                type = 2;
            } else if (process > 6 && process < 12)
            {
                type = 0;
            } else if (process > 12 && process < 18)
            {
                type = 6;
            } else if (process == 30)
            {
                type = 7;
            } else
            {
                type = 5;
            }
            mapp.setProcessstype(type);
        }
        process_progreebar = (ProgressBar) findViewById(R.id.more_process_progreebar);
        if (id == 4)
        {
            // When processid is 4 the filter comes from the stored process code, read in bands of
            // six: 1-5 give id 2, 7-11 give 0, 13-17 give 6, 25-29 give 1, 6 gives 3 and 30 gives
            // 7. Anything else (12, 18-24, above 30) falls to 5. Unlike the type mapping above, a
            // stored 0 lands in the below-6 branch here and gives id 2.
            lastid = preferences.getInt("process", 3);
            if (lastid > 24 && lastid < 30)
            {
                id = 1;
            } else if (lastid == 6)
            {
                id = 3;
            } else if (lastid < 6)
            {
                id = 2;
            } else if (lastid > 6 && lastid < 12)
            {
                id = 0;
            } else if (lastid > 12 && lastid < 18)
            {
                id = 6;
            } else if (lastid == 30)
            {
                id = 7;
            } else
            {
                id = 5;
            }

        } else if (id == 0)
        {
            lastid = 9;
        } else if (id == 1)
        {
            lastid = 27;
        } else if (id == 2)
        {
            lastid = 3;
        } else if (id == 3)
        {
            lastid = 6;
        } else if (id == 5)
        {
            lastid = 21;
        } else if (id == 6)
        {
            lastid = 15;
        } else if (id == 7)
        {
            lastid = 30;
        }
        // curryid starts as the same code that picks the ringed button.
        curryid = lastid;
        bw1 = (ImageView) bwlayout.findViewById(R.id.bw1);
        bw2 = (ImageView) bwlayout.findViewById(R.id.bw2);
        bw3 = (ImageView) bwlayout.findViewById(R.id.bw3);
        bw4 = (ImageView) bwlayout.findViewById(R.id.bw4);
        bw5 = (ImageView) bwlayout.findViewById(R.id.bw5);
        bw1.setOnClickListener(mListener2);
        bw2.setOnClickListener(mListener2);
        bw3.setOnClickListener(mListener2);
        bw4.setOnClickListener(mListener2);
        bw5.setOnClickListener(mListener2);

        // The code's remainder mod 6 picks which of the five buttons gets its ringed drawable: 1
        // rings bw1, 5 rings bw5. For example, the default code 27 for id 1 gives 27 % 6 = 3, so
        // bw3 is ringed. Every default code set above except 6 and 30 leaves remainder 3.
        if (mapp.isPad())
        {
            if (lastid % 6 == 1)
            {
                bw1.setImageResource(R.drawable.yuan5_huan);
                oldimageview = bw1;
            } else if (lastid % 6 == 2)
            {
                bw2.setImageResource(R.drawable.yuan4_huan);
                oldimageview = bw2;
            } else if (lastid % 6 == 3)
            {
                bw3.setImageResource(R.drawable.yuan3_huan);
                oldimageview = bw3;
            } else if (lastid % 6 == 4)
            {
                bw4.setImageResource(R.drawable.yuan2_huan);
                oldimageview = bw4;
            } else if (lastid % 6 == 5)
            {
                bw5.setImageResource(R.drawable.yuan1_huan);
                oldimageview = bw5;

            }
        } else
        {

            if (lastid % 6 == 1)
            {

                bw1.setImageResource(R.drawable.yuan5_huan);
                oldimageview = bw1;
            } else if (lastid % 6 == 2)
            {

                bw2.setImageResource(R.drawable.yuan4_huan);
                oldimageview = bw2;
            } else if (lastid % 6 == 3)
            {
                bw3.setImageResource(R.drawable.yuan3_huan);
                oldimageview = bw3;
            } else if (lastid % 6 == 4)
            {

                bw4.setImageResource(R.drawable.yuan2_huan);
                oldimageview = bw4;
            } else if (lastid % 6 == 5)
            {
                bw5.setImageResource(R.drawable.yuan1_huan);
                oldimageview = bw5;

            }
        }
        // Index of the ringed button into mid and mid2, so 0 to 4 for bw1 to bw5. A code that is a
        // multiple of six (6 or 30) gives -1: no button is ringed and oldimageview is not
        // assigned. Those are the ids whose button row is hidden below.
        oldid = lastid % 6 - 1;
        // current_process_index is the horizontal list position of the active filter, which lets
        // the item-click handler ignore a tap on it. The mapping is id 2→0, 7→1, 6→2, 1→3, 0→4,
        // 5→5, 3→6. An id with no branch here leaves both the index and the row visibility as they
        // were.
        if (id == 0)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 4;
        } else if (id == 1)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 3;
        } else if (id == 2)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 0;
        } else if (id == 3)
        {
            // The five-button row is hidden for this filter, and curryid is fixed at 6, the code
            // the id-3 mapping uses.
            bwlayout.setVisibility(View.INVISIBLE);
            curryid = 6;
            current_process_index = 6;
        } else if (id == 5)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 5;
        } else if (id == 6)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 2;
        } else if (id == 7)
        {
            // Same for id 7: the row is hidden and curryid is fixed at code 30.
            bwlayout.setVisibility(View.INVISIBLE);
            curryid = 30;
            current_process_index = 1;

        }

    }


}
