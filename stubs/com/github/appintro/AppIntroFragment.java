/*
 * Stand-in for the AppIntro library's AppIntroFragment, which no registry here serves: one slide
 * showing a title, an image and a description on a background colour.
 */
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE_DRAWABLE = "imageDrawable";
    private static final String ARG_BG_COLOR = "bgColor";

    /**
     * Title and description text here is always white at fixed sizes, whereas the library's
     * newInstance also accepts title and description colours.
     */
    public static AppIntroFragment newInstance(String title, String description, int imageDrawable, int bgColor) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE_DRAWABLE, imageDrawable);
        args.putInt(ARG_BG_COLOR, bgColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout slide = new LinearLayout(getContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setBackgroundColor(args.getInt(ARG_BG_COLOR));
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt(ARG_IMAGE_DRAWABLE));
        slide.addView(text(args.getString(ARG_TITLE), 24));
        slide.addView(image);
        slide.addView(text(args.getString(ARG_DESCRIPTION), 16));
        return slide;
    }

    private TextView text(String text, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
