/*
 * Shows a five-star rating control: a Lottie animation plays first, and 1800 ms after inflation it
 * is hidden in favour of five grey star images that pulse once. Each star image has its own touch
 * listener. Pressing a star lights it if it is not selected. Releasing it calls updateRating with
 * the star's 1-based rating and its entry in starStates, read before the update. updateRating
 * recolours all five stars, rewrites the shared starStates list and reports the resulting rating
 * to the OnStarSelectedListener.
 */
package com.miribex.face.rate.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.GrayStarPulseListener;
import com.miribex.face.rate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import q2.StarAnimListener;

public class StarAnimView extends LinearLayout {
    /**
     * Played at 1.5x speed until showGrayStars makes it invisible.
     */
    public LottieAnimationView lottieView;
    /**
     * Container of the five star images, made visible by showGrayStars.
     */
    public View grayStarList;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;

    /**
     * Marks an unselected star in starStates; updateRating writes 1 for a selected star and 0 when
     * clearing one.
     */
    public static final int INITIAL_STATE = 0;

    // One extra trailing slot so that looking at the next star's state also works for the last star
    public ArrayList<Integer> starStates = new ArrayList<>(Arrays.asList(INITIAL_STATE, INITIAL_STATE, INITIAL_STATE, INITIAL_STATE, INITIAL_STATE, INITIAL_STATE));


    /**
     * Receives the rating after each release; it may be null, and updateRating checks for that
     * before each call.
     */
    public OnStarSelectedListener selectedListener;

    public interface OnStarSelectedListener  {
        /**
         * The value ranges from 0 to 5; it is 0 when star 1 was the only selected star and is
         * tapped again.
         */
        void onStarSelected(int stars);
    }

    public StarAnimView(Context context) {
        super(context);
        initViews(context);
    }

    public StarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setOnStarSelectedListener(OnStarSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Must complete before any touch, since the listeners and updateRating dereference the five
     * star fields assigned here.
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.lib2_face_rate_view_star_anim_lottie, this, true);
        star1 = findViewById(R.id.start1_gray);
        star2 = findViewById(R.id.start2_gray);
        star3 = findViewById(R.id.start3_gray);
        star4 = findViewById(R.id.start4_gray);
        star5 = findViewById(R.id.start5_gray);
        lottieView = findViewById(R.id.lottie_view);
        // Speed set to 1.5 plays the animation in two thirds of its normal time.
        lottieView.setSpeed(1.5f);
        grayStarList = findViewById(R.id.gray_star_list);
        bindTouchListeners();

        // After 1800 ms the animation is hidden and the grey stars pulse. A press before then also
        // hides the animation, because every touch first calls showGrayStars.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGrayStars(StarAnimView.this);
                animateGrayStars(StarAnimView.this);
            }
        }, 1800);
    }

    /**
     * Handles press and release on star 1; the other four listeners repeat this with their own
     * list index and rating. Returning true consumes ACTION_DOWN, which is what lets ACTION_UP
     * reach this listener.
     */
    public final class Star1TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showGrayStars(StarAnimView.this);
                    // Index 0 is star 1's state; it decides whether the press lights the star.
                    highlightStar(StarAnimView.this, star1, starStates.get(0));
                    break;
                case MotionEvent.ACTION_UP:
                    showGrayStars(StarAnimView.this);
                    // The state is read before updateRating rewrites the list, so the call knows
                    // whether star 1 was selected before this tap.
                    updateRating(StarAnimView.this, starStates.get(0), 1);
                    break;
            }
            return true;
        }
    }

    public final class Star2TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showGrayStars(StarAnimView.this);
                    highlightStar(StarAnimView.this, star2, starStates.get(1));
                    break;
                case MotionEvent.ACTION_UP:
                    showGrayStars(StarAnimView.this);
                    updateRating(StarAnimView.this, starStates.get(1), 2);
                    break;
            }
            return true;
        }
    }

    public final class Star3TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("StarAnimView", "3星点击0");
                    showGrayStars(StarAnimView.this);
                    highlightStar(StarAnimView.this, star3, starStates.get(2));
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("StarAnimView", "3星点击1");
                    showGrayStars(StarAnimView.this);
                    updateRating(StarAnimView.this, starStates.get(2), 3);
                    break;
            }
            return true;
        }
    }

    public final class Star4TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showGrayStars(StarAnimView.this);
                    highlightStar(StarAnimView.this, star4, starStates.get(3));
                    break;
                case MotionEvent.ACTION_UP:
                    showGrayStars(StarAnimView.this);
                    updateRating(StarAnimView.this, starStates.get(3), 4);
                    break;
            }
            return true;
        }
    }

    public final class Star5TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showGrayStars(StarAnimView.this);
                    highlightStar(StarAnimView.this, star5, starStates.get(4));
                    break;
                case MotionEvent.ACTION_UP:
                    showGrayStars(StarAnimView.this);
                    updateRating(StarAnimView.this, starStates.get(4), 5);
                    break;
            }
            return true;
        }
    }

    /**
     * Each listener is tied to a fixed star index, so binding order does not matter.
     */
    public final void bindTouchListeners() {
        star1.setOnTouchListener(new Star1TouchListener());
        star2.setOnTouchListener(new Star2TouchListener());
        star3.setOnTouchListener(new Star3TouchListener());
        star4.setOnTouchListener(new Star4TouchListener());
        star5.setOnTouchListener(new Star5TouchListener());

    }

    /**
     * Hides the animation and shows the static grey stars.
     */
    public static void showGrayStars(StarAnimView starAnimView) {
        starAnimView.lottieView.setVisibility(View.INVISIBLE);
        starAnimView.grayStarList.setVisibility(View.VISIBLE);
    }

    private static void animateGrayStars(StarAnimView starAnimView) {
        // 定义动画
        ValueAnimator scaleAnim = ValueAnimator.ofInt(0, 0, 20, 0,20,0);
        scaleAnim.addUpdateListener(new GrayStarPulseListener(starAnimView, 1));

        scaleAnim.setDuration(1000);
        scaleAnim.setInterpolator(new LinearInterpolator());

        // 开始播放动画
        scaleAnim.start();

        scaleAnim.addListener(new StarAnimListener(starAnimView));
    }


    /**
     * Only an unselected star (state 0) switches to the light drawable; a selected star keeps its
     * yellow image while pressed.
     */
    public static void highlightStar(StarAnimView starAnimView, ImageView imageView, int state) {
        if (state == 0) {
            imageView.setImageResource(R.drawable.lib2_face_rate_rate_star_light);
        }
    }


    /**
     * Walks all five stars, comparing each list index with rating - 1, which is the tapped star's
     * index. The tapped star either becomes the new top of the rating or, if it already was the
     * top, is cleared so the rating drops by one.
     */
    public static int updateRating(StarAnimView starAnimView, int state, int rating) {
        List<ImageView> stars = Arrays.asList(starAnimView.star1, starAnimView.star2, starAnimView.star3, starAnimView.star4, starAnimView.star5);
        List<ImageView> starList = new ArrayList<>(stars);
        for (int i = 0; i < stars.size(); i++) {
            // Every star below the tapped one becomes selected, whatever its earlier state.
            if (i < rating - 1) {
                starList.get(i).setImageResource(R.drawable.lib2_face_rate_rate_star_yellow);
                starAnimView.starStates.set(i, 1); // 设置为已选中状态
            } else if (i > rating - 1) {
                starList.get(i).setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
                starAnimView.starStates.set(i, 0); // 设置为未选中状态
            } else if (i == rating - 1) {
                ImageView star = starList.get(i);
                // Clear the tapped star only if it was selected and the next slot is 0, meaning it
                // was the highest selected star. Slot i + 1 still holds its old value because the
                // loop has not reached it yet. For star 5 it reads the sixth slot, which is never
                // written and stays 0. Example: with rating 3 (1,1,1,0,0,0), tapping star 3 sees
                // slot 3 = 0, so star 3 turns grey and the listener gets 2. Tapping star 2 instead
                // sees slot 2 = 1, keeps star 2 yellow, reports 2, and then clears star 3.
                if (state == 1 && starAnimView.starStates.get(i + 1) == 0) {
                    star.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
                    starAnimView.starStates.set(i, 0);
                    state = 0;
                    if(starAnimView.selectedListener != null) {
                        starAnimView.selectedListener.onStarSelected(i);
                    }
                } else {
                    star.setImageResource(R.drawable.lib2_face_rate_rate_star_yellow);
                    starAnimView.starStates.set(i, 1);
                    state = 1;
                    if(starAnimView.selectedListener != null) {
                        starAnimView.selectedListener.onStarSelected(i + 1);
                    }
                }
            }

        }
        // Returns the tapped star's new state: 0 if it was cleared, 1 if it was selected.
        return state;
    }
}
