/*
 * Lists the two USB Type-C tools as string resources in a CitToolListAdapter and opens
 * FirstUSBTypeCTestActivity for row 0 or SecondUSBTypeCTestActivity for row 1. initView must run
 * before initData, because initData sets the adapter and the click listener on mListView.
 */
package com.miui.cit.auxiliary;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class TypeCMainActivity extends CitBaseActivity {
    /**
     * Row positions follow this array, so entry 0 must stay the first tool and entry 1 the second;
     * a click on any other position does nothing.
     */
    private static final Integer[] s_citToolsArray = {
            Integer.valueOf(2131690569),
            Integer.valueOf(2131690573)
    };
    private CitToolListAdapter mAdapter;
    private ListView mListView;

    private void initView() {
        this.mListView = findViewById(2131231467);
    }

    private void initData() {
        this.mAdapter = new CitToolListAdapter(this, this, s_citToolsArray);
        this.mListView.setAdapter(this.mAdapter);
        mListView.setOnItemClickListener( (parent,view, position, id) -> {
            if (position == 0) {
                startActivity(new Intent(TypeCMainActivity.this,FirstUSBTypeCTestActivity.class));
            }else if (position == 1) {
                startActivity(new Intent(TypeCMainActivity.this,SecondUSBTypeCTestActivity.class));
            }
        } );
    }

    @Override
    public int getSubContentView() {
        return 2131427464;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setPassFailBtnVisiblity(false);
        initView();
        initData();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(
                2131690329);
    }

    @Override
    public String getClassName() {
        return TypeCMainActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(
                2131690329);
    }
}
