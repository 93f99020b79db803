/*
 * Stacks two views vertically in a full-size LinearLayout: the first at its own size and the
 * second stretched below it. Only the three-argument constructor adds children; the other
 * constructors leave the layout empty.
 */
package com.mellevia.tsg123.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class InitView extends LinearLayout {

    private View child;
    private View view;

    public InitView(Context context) {
        super(context);
    }

    public InitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InitView(Context context, View child,View view) {
        super(context);
        this.child = child;
        this.view = view;
        initView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(lp);
        setOrientation(VERTICAL);

        addView(child);
        // Reuses the fill-parent params so the second view takes all the height left under the
        // first child.
        addView(view, lp);

    }

}
