/*
 * Shows one walkthrough page holding a single drawable. newInstance puts the resource id in the
 * fragment arguments, and onCreate reads it back. onCreateView inflates the layout and keeps the
 * ImageView, then onActivityCreated loads the drawable into it with Glide.
 */
package com.dorlabex.sd.passenger.walkthrow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorlabex.sd.passenger.R;

public class TutorialScreenFragment extends Fragment {

    private static String IMG_ID = "imgId";
    private ImageView image;
    private int imageResId;

    public TutorialScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments survive recreation by the fragment manager, which uses the empty constructor, so
     * the id is not passed as a constructor parameter.
     */
    public static TutorialScreenFragment newInstance(int imageResId) {
        TutorialScreenFragment fragment = new TutorialScreenFragment();
        Bundle args = new Bundle();
        args.putInt(IMG_ID, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, imageResId stays 0.
        if (args != null) {
            imageResId = args.getInt(IMG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_screen, container, false);

        image = (ImageView) layout.findViewById(R.id.tutorial_screen_image);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image is loaded only when the host is a TutorialActivity; under any other activity
        // this code loads nothing into the view.
        if (TutorialActivity.class.isInstance(getActivity())) {
            Glide.with(this).load(imageResId).into(image);
        }
    }
    
}
