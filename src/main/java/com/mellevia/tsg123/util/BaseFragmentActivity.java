/*
 * Gives fragment activities the same title-bar framing as the plain base activity. initContent
 * wraps the layout in an InitView with a TitleBarView on top, sets the title and sends left-button
 * clicks to onClick. It also keeps the title TextView, so subclasses can change the title later
 * through getTextView. Unlike the plain base activity, it adds no keyboard hiding and saves no
 * state.
 */
package com.mellevia.tsg123.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.ui.InitView;
import com.mellevia.tsg123.ui.TitleBarView;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null until initContent runs.
     */
    private TextView textView;

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initContent(int resource, View view_right, boolean isLeftVisaable, int titlename) {
        View leftView = ViewHelper.getViewFromResourse(this, R.layout.titlebar_left_view);
        if (isLeftVisaable) {
            leftView.setVisibility(View.VISIBLE);
        } else {
            leftView.setVisibility(View.INVISIBLE);
        }
        View middleView = ViewHelper.getViewFromResourse(this, R.layout.titlebar_middle_view);
        View rightView = ViewHelper.getViewFromResourse(this, R.layout.titlebar_right_view);
        rightView.setVisibility(View.INVISIBLE);
        View view = ViewHelper.getViewFromResourse(this, resource);
        if (view_right == null) {
            setContentView(new InitView(this, new TitleBarView(this, leftView, middleView, rightView), view));
        } else {
            setContentView(new InitView(this, new TitleBarView(this, leftView, middleView, view_right), view));
        }

        // Looked up only after setContentView, since the title view is not found before then.
        TextView textView = (TextView) findViewById(R.id.titlename);
        setTextView(textView);
        textView.setText(titlename);

        Button button = (Button) leftView.findViewById(R.id.titlebar_left);
        button.setOnClickListener(this);
    }

}
