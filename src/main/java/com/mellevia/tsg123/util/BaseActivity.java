/*
 * Frames a content layout under a three-part title bar and keeps the user id and token across
 * state saving. initContent inflates the layout and wraps it in an InitView with a TitleBarView on
 * top. It then sets that as the content, sets the title text and routes the left button's clicks
 * to the subclass's onClick. Touching the content view hides the soft keyboard.
 */
package com.mellevia.tsg123.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.mellevia.tsg123.R;
import com.mellevia.tsg123.application.TsgApplication;
import com.mellevia.tsg123.ui.InitView;
import com.mellevia.tsg123.ui.TitleBarView;

import net.tsz.afinal.FinalActivity;

public abstract class BaseActivity extends FinalActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclasses put these back into the application in onCreate after recreation.
        outState.putString("user_id", ((TsgApplication) getApplication()).getUser_id());
        outState.putString("token", ((TsgApplication) getApplication()).getToken());
    }

    protected void initContent(int resource, View view_right, boolean isLeftVisaable, int titlename) {
        View leftView = ViewHelper.getViewFromResourse(this, R.layout.titlebar_left_view);
        // INVISIBLE rather than GONE, so the left slot keeps its width and the title stays
        // centred.
        if (isLeftVisaable) {
            leftView.setVisibility(View.VISIBLE);
        } else {
            leftView.setVisibility(View.INVISIBLE);
        }
        View middleView = ViewHelper.getViewFromResourse(this, R.layout.titlebar_middle_view);
        View rightView = ViewHelper.getViewFromResourse(this, R.layout.titlebar_right_view);
        // The default right view is hidden but still takes its fixed-width slot, which balances
        // the left side; passing view_right puts that view in its place.
        rightView.setVisibility(View.INVISIBLE);
        View view = ViewHelper.getViewFromResourse(this, resource);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(touchedView.getWindowToken(), 0);
                Log.d("IvanLinearLayout", "hideSoftInputFromWindow");
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        if (view_right == null) {
            setContentView(new InitView(this, new TitleBarView(this, leftView, middleView, rightView), view));
        } else {
            setContentView(new InitView(this, new TitleBarView(this, leftView, middleView, view_right), view));
        }

        // findViewById on the activity can only find the title view after setContentView has
        // attached the title bar.
        TextView textView = (TextView) findViewById(R.id.titlename);
        textView.setText(titlename);

        Button button = (Button) leftView.findViewById(R.id.titlebar_left);
        button.setOnClickListener(this);
    }

}
