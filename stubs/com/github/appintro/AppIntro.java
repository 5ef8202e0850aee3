/*
 * Stand-in for the AppIntro library's AppIntro activity, which no registry here serves: it shows
 * the slides given to addSlide one at a time, with Skip, Next and Done. Skip calls onSkipPressed
 * and Done, on the last slide, onDonePressed, each with the current slide.
 */
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private static final int SLIDE_CONTAINER_ID = 1;

    private final List<Fragment> mSlides = new ArrayList<>();
    private int mCurrent;
    private Button mNext;
    private Button mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(SLIDE_CONTAINER_ID);
        Button skip = addButton("Skip");
        mNext = addButton("Next");
        mDone = addButton("Done");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(mSlides.get(mCurrent));
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides change here only through Next, one step forward with no way back, unlike
                // the library, which holds its slides in a ViewPager that can also be swiped.
                showSlide(mCurrent + 1);
            }
        });
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(mSlides.get(mCurrent));
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        for (Button button : new Button[]{skip, mNext, mDone}) {
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /** The subclass adds its slides in onCreate; the first one shows once that is done. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(0);
    }

    public void addSlide(Fragment slide) {
        mSlides.add(slide);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    private Button addButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        return button;
    }

    private void showSlide(int index) {
        mCurrent = index;
        getSupportFragmentManager().beginTransaction().replace(SLIDE_CONTAINER_ID, mSlides.get(index)).commit();
        boolean last = index == mSlides.size() - 1;
        mNext.setVisibility(last ? View.GONE : View.VISIBLE);
        mDone.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
