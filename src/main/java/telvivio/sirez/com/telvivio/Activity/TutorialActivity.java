/*
 * Shows a five-page swipeable tutorial of banner images, with a row of dot indicators below it.
 * AppPrefs.isUserIndian picks which of two image sets is used. onCreate fills the images array,
 * builds the pager adapter and the dots, then registers the activity itself as both page-change
 * listener, which moves the highlighted dot, and page transformer, which scales and fades pages.
 * The bottom button either closes the screen, when a course is already selected, or opens the next
 * screen for the user's region. OneSignal subscription and tags are also set on each creation.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.onesignal.OneSignal;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Adapter.TutorailViewPagerAdapter;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer{
    private Context context;
    private ViewPager viewPager;
    private TextView getStartedTV;
    private TutorailViewPagerAdapter tutorailViewPagerAdapter;

    /**
     * Sized five to match the two image sets. Its length also sets the dot count, the offscreen
     * page limit and the loop bounds in addDots and selectDot.
     */
    int[] images = new int[5];
    private ArrayList<ImageView> dots;

    /**
     * transformPage never shrinks a page below 75 percent of its size or fades it below 85 percent
     * opacity.
     */
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.85f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = findViewById(R.id.viewPager);
        context = TutorialActivity.this;

        if (AppPrefs.isUserIndian(context)) {
            images[0] = R.mipmap.ban1;
            images[1] = R.mipmap.ban2;
            images[2] = R.mipmap.ban3;
            images[3] = R.mipmap.ban4;
            images[4] = R.mipmap.ban5;
        } else {
            images[0] = R.mipmap.international_banners01;
            images[1] = R.mipmap.international_banners02;
            images[2] = R.mipmap.international_banners03;
            images[3] = R.mipmap.international_banners04;
            images[4] = R.mipmap.international_banners05;
        }

        AppLogger.LogE("Country", AppPrefs.getCountry(context) + "");
        AppLogger.LogE("Country", AppPrefs.isUserIndian(context) + "");
        getStartedTV = findViewById(R.id.getStartedTV);

        tutorailViewPagerAdapter=new TutorailViewPagerAdapter(context, getSupportFragmentManager(), images) ;
        viewPager.setAdapter(tutorailViewPagerAdapter);
        addDots();
        viewPager.setOnPageChangeListener(this);
        // Passing true asks the pager to draw pages from last to first, so overlapping scaled
        // pages stack in that order.
        viewPager.setPageTransformer(true,this);

        // A limit equal to the page count keeps every page alive instead of rebuilding pages while
        // swiping.
        viewPager.setOffscreenPageLimit(images.length);
        // Must follow addDots, since selectDot indexes the dots list. onPageSelected does not fire
        // for the starting page, so the first dot is highlighted here.
        selectDot(0);

        if (AppPrefs.getSelectedCourse(context)) {
            getStartedTV.setText("Go Back");
        }

        getStartedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a selected course the button reads Go Back and only closes this screen.
                // Otherwise the next screen depends on region, and finish() drops the tutorial
                // from the back stack.
                if (AppPrefs.getSelectedCourse(context)) {
                    finishWithAnimation();
                } else {
                    if (AppPrefs.isUserIndian(context)) {
                        startActivityWithAnimation(new Intent(TutorialActivity.this, SelectCourseActivity.class));
                    } else {
                        startActivityWithAnimation(new Intent(TutorialActivity.this, TelviVioActivity.class));
                    }
                    finish();
                }
            }
        });

        // Runs on every creation, so the "free" and "paid" tags are reset to "0" each time the
        // tutorial opens.
        OneSignal.setSubscription(true);
        OneSignal.sendTag("free", "0");
        OneSignal.sendTag("paid", "0");

    }

    public void addDots() {
        dots = new ArrayList<>();
        LinearLayout dotLL = findViewById(R.id.dots);

        // One dot per image, each starting with the unselected drawable; the 10 margins are in
        // pixels.
        for(int i = 0; i < images.length; i++){
            ImageView dot;
            dot = new ImageView(this) ;
            dot.setImageDrawable(getResources().getDrawable(R.drawable.tutotial_circle));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.leftMargin = 10;
            params.rightMargin = 10;
            params.gravity = Gravity.CENTER;
            dotLL.addView(dot, params);
            dots.add(dot);
        }
    }

    public void animation(ImageView imageView) {
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tutorial_dot);
        imageView.setAnimation(myFadeInAnimation);
    }

    /**
     * Repaints every dot and gives only the one at idx the hover drawable and the fade animation,
     * so the previous highlight is cleared without tracking it. An idx outside 0 to 4 leaves all
     * dots unselected.
     */
    public void selectDot(int idx) {
        Resources res = getResources();
        for(int i = 0; i < images.length; i++){
            int drawableId = (i == idx)?
                    (R.drawable.tutorial_circle_hover):(R.drawable.tutotial_circle);
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);

            if (i==idx) {
                animation(dots.get(i));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    // Zoom-out transition: pages shrink and fade as they move away from the center
    @Override
    public void transformPage(View view, float position) {
        // Example: at position 0.1, scaleFactor is max(0.75, 0.9) = 0.9 and alpha is 0.85 + (0.15
        // / 0.25) * 0.15 = 0.94. From position 0.25 outward both stay at 0.75 and 0.85. Pages
        // beyond -1 or 1 are offscreen and made fully transparent.
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) {
            view.setAlpha(0);

        } else if (position <= 1) {
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pulls a shrunken page back toward the center by half the width it lost minus a
            // quarter of the height it lost, pushing right for a page on the left and left for a
            // page on the right.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else {
            view.setAlpha(0);
        }

    }

}
