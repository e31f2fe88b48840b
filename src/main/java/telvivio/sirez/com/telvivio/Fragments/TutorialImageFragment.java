/*
 * Shows one drawable as the background of a tutorial page. newInstance puts the resource id in the
 * arguments under "image", and onCreateView reads it back and applies it to the inflated layout.
 */
package telvivio.sirez.com.telvivio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import telvivio.sirez.com.telvivio.R;

public class TutorialImageFragment extends Fragment {

    private RelativeLayout imageRL;
    private Context context;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the image id
     * survives because it is stored in the arguments.
     */
    public TutorialImageFragment() {
    }

    public static TutorialImageFragment newInstance(Context context, int image) {
        TutorialImageFragment fragment = new TutorialImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("image", image);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageRL = (RelativeLayout) inflater.inflate(R.layout.fragment_tutorial_image, container, false);
        if (getArguments() != null) {
            int image = getArguments().getInt("image", 0);
            // A missing "image" entry defaults to 0, and the layout then keeps its own background.
            if (image != 0) {
                imageRL.setBackgroundResource(getArguments().getInt("image"));
            }
        }
        return imageRL;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
