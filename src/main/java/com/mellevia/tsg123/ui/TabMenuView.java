/*
 * Builds a horizontal row of tab buttons from a list of labels and highlights one of them at the
 * start. On a tap it highlights the tapped button, resets all the others and then notifies the
 * registered listener. The attribute-set constructor only stores the context and attrs, and the
 * buttons are built only when setList is called. Each call to setList inflates a new set of
 * buttons without removing the ones already added.
 */
package com.mellevia.tsg123.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class TabMenuView extends LinearLayout {

    private View view;
    List<String> list;
    /**
     * Index of the tab drawn as active when the buttons are built; only that first highlight uses
     * it, and clicks do not update it.
     */
    private int position = 0;

    private onTabMenuViewOnClickListener mOnListener = null;

    public interface onTabMenuViewOnClickListener {
        public void TabMenuViewOnClick(View v);
    }

    public TabMenuView(Context context) {
        super(context);
    }

    public TabMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for setList, because the tabs are built there and not in the constructor.
        this.context = context;
        this.attrs = attrs;
    }

    public void setList(List<String> list, int positin) {
        this.list = list;
        this.position = positin;
        initView(context, attrs);

    }

    Context context;
    AttributeSet attrs;
    private Button button;

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabAttr);
        a.recycle();
        setOrientation(HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.tab_bar);

        // Weight 1 on every button splits the spare width equally among the tabs.
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        // Shared by every click listener so that any tap can restyle all the tabs; it fills up as
        // the loop adds buttons.
        final List<Button> buttons = new ArrayList<Button>();

        for (int i = 0; i < list.size(); i++) {
            view = ViewHelper.getViewFromResourse(context, R.layout.tab_menu_view);
            button = (Button) view.findViewById(R.id.tab_menu_view_btn);
            button.setText(list.get(i).toString());
            if (position == i) {
                button.setBackgroundResource(R.drawable.active_bg);
                button.setTextColor(Color.WHITE);
            }

            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("TabMenuView", ((Button) v).getText().toString());
                    for (Button button : buttons) {
                        // Buttons are matched by label text, so when two tabs share a label,
                        // tapping either one highlights both.
                        if (button.getText().equals(((Button) v).getText().toString())) {
                            button.setBackgroundResource(R.drawable.active_bg);
                            button.setTextColor(Color.WHITE);
                        } else {
                            button.setBackgroundResource(R.drawable.default_bg);
                            button.setTextColor(getResources().getColor(R.color.tabmenu_text_color));
                        }
                    }
                    // Runs after the restyling and needs a listener set through
                    // setOnTabMenuViewListener before the first tap.
                    mOnListener.TabMenuViewOnClick(v);
                }
            });
            buttons.add(button);

            addView(view, lps);
        }
    }

    public void setOnTabMenuViewListener(onTabMenuViewOnClickListener click) {
        mOnListener = click;
    }

}
