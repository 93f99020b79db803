/*
 * Lays out an optional left view, a centred middle view and an optional right view in one
 * horizontal bar with the title-bar background. Null views are skipped, so the one- and
 * two-argument constructors build an empty bar.
 */
package com.mellevia.tsg123.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mellevia.tsg123.R;

public class TitleBarView extends LinearLayout {

    private View leftView;
    private View middleView;
    private View rightView;

    public TitleBarView(Context context) {
        super(context);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBarView(Context context, View leftView, View middleView, View rightView) {
        super(context);
        this.leftView = leftView;
        this.middleView = middleView;
        this.rightView = rightView;
        initView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.titlebar_bg);

        // Each side view gets a fixed width of 80 pixels and full height. The middle view has
        // weight 1, so it takes all the width between them.
        if (leftView != null)
            addView(leftView, new LayoutParams(80, LayoutParams.FILL_PARENT));
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        lps.gravity = Gravity.CENTER;

        if (middleView != null)
            addView(middleView, lps);
        if (rightView != null)
            addView(rightView, new LayoutParams(80, LayoutParams.FILL_PARENT));

    }
}
