/*
 * Hosts the three bottom-tab pages in one container and switches between them. onCreate prepares
 * ProjectProc with the application context, wires each tab to gotoPage with its index, and opens
 * page 0. gotoPage is also the callback handed to the front page, so that page can switch tabs
 * too. Pages are built on their first visit, then only hidden and shown, so each keeps its views
 * and state while another tab is on screen; mPages and mCurPage are the only record of which page
 * is shown.
 */
package com.media.watermarker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.media.watermarker.fragment.FrontFragment;
import com.media.watermarker.fragment.PersonFragment;
import com.media.watermarker.fragment.WorkProjFragment;
import com.media.watermarker.pro.ProjectProc;

/**
 * 主界面:首页(0)、作品(1)、我的(2)三个页面,底部三个标签切换
 */
public class MainActivity extends AppCompatActivity implements FrontFragment.fragmentChangeInterface {
    public static final String LOG_TAG = "xpro";

    /**
     * Slot i holds page i once it has been created and stays null until that tab is first visited.
     */
    private final Fragment[] mPages = new Fragment[3];
    private TextView[] mTabs;
    /**
     * -1 means no page is shown yet, so the first gotoPage(0) is not skipped by the same-page
     * check.
     */
    private int mCurPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ProjectProc.initPP(getApplicationContext());

        mTabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_works), findViewById(R.id.tab_me)};
        for (int i = 0; i < mTabs.length; i++) {
            final int page = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPage(page);
                }
            });
        }
        gotoPage(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it, not the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    public void gotoPage(int pagerNumber) {
        if (pagerNumber == mCurPage) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding every existing page first leaves exactly one page visible after the add or show
        // below.
        for (Fragment page : mPages) {
            if (page != null) {
                ft.hide(page);
            }
        }
        // pagerNumber must be 0, 1 or 2 to index mPages.
        if (mPages[pagerNumber] == null) {
            mPages[pagerNumber] = newPage(pagerNumber);
            if (mPages[pagerNumber] != null) {
                ft.add(R.id.main_container, mPages[pagerNumber]);
            }
        } else {
            ft.show(mPages[pagerNumber]);
        }
        // Allows the switch even after the activity has saved its state, where commit would throw;
        // such a change may be lost on restore.
        ft.commitAllowingStateLoss();
        mCurPage = pagerNumber;
        for (int i = 0; i < mTabs.length; i++) {
            // Recolors every tab so that only the selected one uses the selected color.
            mTabs[i].setTextColor(getResources().getColor(i == pagerNumber ? R.color.tab_text_selected : R.color.tab_text));
        }
    }

    private Fragment newPage(int pagerNumber) {
        switch (pagerNumber) {
            case 0:
                FrontFragment front = FrontFragment.newInstance(getString(R.string.tab_home));
                front.setfraInterface(this);
                return front;
            case 1:
                return WorkProjFragment.newInstance(getString(R.string.tab_works));
            case 2:
                return PersonFragment.newInstance(getString(R.string.tab_me));
            default:
                return null;
        }
    }
}
