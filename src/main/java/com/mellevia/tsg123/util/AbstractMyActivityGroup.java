/*
 * Serves as the base for an activity group that swaps whole child activities into one container
 * view, like tabs. Subclasses register their clickable tab layouts and label text views through
 * the initLinBtns and initTextViews hooks, which both run from onCreate. Because those hooks use
 * findViewById, the views with those ids must already be in the content view. setContainerView
 * starts or reuses a child activity by name and shows its window. setMenuBg recolours the
 * registered tabs, matching them by tag.
 */
package com.mellevia.tsg123.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevia.tsg123.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class AbstractMyActivityGroup extends ActivityGroup implements View.OnClickListener {

    /**
     * Tab layouts and labels kept in registration order; setMenuBg matches them by the tag given
     * when they were registered.
     */
    List<LinearLayout> listLin = new ArrayList<LinearLayout>();
    List<TextView> listTv = new ArrayList<TextView>();

    private ViewGroup container;
    private LocalActivityManager localActivityManager;

    protected abstract ViewGroup getContainer();

    protected abstract void initLinBtns();

    protected abstract void initTextViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLinBtns();
        initTextViews();
    }

    protected void initLinBtn(int id, String tag) {
        LinearLayout linearLayout = (LinearLayout) findViewById(id);
        linearLayout.setTag(tag);
        // Clicks go to this group's onClick, which the subclass implements.
        linearLayout.setOnClickListener(this);
        listLin.add(linearLayout);
    }

    protected void initTextView(int id, String tag) {
        TextView tv = (TextView) findViewById(id);
        tv.setTag(tag);
        listTv.add(tv);
    }

    private Intent initIntent(Class<?> cls) {
        return new Intent(AbstractMyActivityGroup.this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    protected void setContainerView(String activityName, Class<?> activityClassTye) {
        // Both are fetched lazily on the first call, so getContainer must return an existing view
        // by then.
        if (localActivityManager == null) {
            localActivityManager = getLocalActivityManager();
        }

        if (container == null) {
            container = getContainer();
        }

        // Clears the previous child's window first, so only one child is ever shown.
        container.removeAllViews();

        Activity contentActivity = localActivityManager.getActivity(activityName);

        // Starts the child only when no activity with this name exists. Later calls with the same
        // name reuse the running instance and keep its state.
        if (contentActivity == null) {
            try {
                localActivityManager.startActivity(activityName, initIntent(activityClassTye));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // If starting failed above, getActivity returns null here. The exception that follows
            // is caught, and the container is left empty.
            container.addView(localActivityManager.getActivity(activityName).getWindow().getDecorView(),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void setMenuBg(String tag) {
        // If no layouts were registered, the labels are left unchanged as well.
        if (listLin.size() == 0) {
            return;
        }
        for (int i = 0; i < listLin.size(); i++) {
            // Every item whose tag equals the argument gets the focus colour and all the others
            // are reset; for example, setMenuBg("home") colours the item tagged "home".
            if (listLin.get(i).getTag().toString().equals(tag)) {
                listLin.get(i).setBackgroundResource(R.color.tabbar_color_focus);
            } else {
                listLin.get(i).setBackgroundResource(R.color.tabbar_color);
            }
        }

        if (listTv.size() == 0) {
            return;
        }
        for (int i = 0; i < listTv.size(); i++) {
            if (listTv.get(i).getTag().toString().equals(tag)) {
                listTv.get(i).setTextColor(getResources().getColor(R.color.table_text_color_focus));
            } else {
                listTv.get(i).setTextColor(getResources().getColor(R.color.table_text_color));
            }
        }

    }
}
