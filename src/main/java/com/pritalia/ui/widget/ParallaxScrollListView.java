/*
 * Drives a header image from the list's own hooks. overScrollBy grows the image container while
 * the top is pulled down, and onScrollChanged gives the extra height back as the header scrolls up
 * and offsets both images. onTouchEvent animates the container back to rest on release. Every
 * height change goes through setContainerHeight, which also sets the alphas. Nothing stretches
 * until a container and a positive resting height are given, and the container must sit directly
 * in the header view.
 */
package com.pritalia.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose header image stretches when the list is pulled down at its top and springs back
 * on release. While stretched, the blurred image fades into the sharp one and the header content
 * fades out. As the header scrolls away, the image moves at half speed.
 */
public class ParallaxScrollListView extends ListView {

    private ImageView mImageView;
    private ImageView mImageViewNotBlurred;
    private View mImageContainer;
    private View mViewToDisapear;
    /**
     * Resting height of the image container, in pixels; no stretch before it is set.
     */
    private int mImageViewHeight = -1;

    public ParallaxScrollListView(Context context) {
        super(context);
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public void setParallaxImageViewNotBlurred(ImageView imageView) {
        mImageViewNotBlurred = imageView;
        // It starts hidden because at rest the stretch is 0.
        mImageViewNotBlurred.setAlpha(0f);
    }

    public void setParallaxImageContainer(View container) {
        mImageContainer = container;
    }

    public void setViewToDisapear(View view) {
        mViewToDisapear = view;
    }

    public void setmImageViewHeight(int height) {
        mImageViewHeight = height;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Pulling down past the top stretches the image by half the finger's move
        if (mImageContainer != null && mImageViewHeight > 0 && isTouchEvent && deltaY < 0) {
            // Integer division halves the move. A move of -30 px grows 300 to 315, while a -1 px
            // move gives 0. Returning without super keeps the list from overscrolling itself.
            setContainerHeight(mImageContainer.getHeight() - deltaY / 2);
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mImageContainer == null || mImageViewHeight <= 0) {
            return;
        }
        // The container's parent is taken as the header, and the scroll is read from the header's
        // top, not from the arguments.
        View header = (View) mImageContainer.getParent();
        if (header == null) {
            return;
        }
        // For example, height 400 at rest 300 with header top -40 shrinks to 360; Math.max keeps
        // it from going under the resting height.
        if (header.getTop() < 0 && mImageContainer.getHeight() > mImageViewHeight) {
            // Scrolling up while stretched gives the stretch back first
            setContainerHeight(Math.max(mImageViewHeight, mImageContainer.getHeight() + header.getTop()));
        }
        if (mImageView != null) {
            // The images move half the scrolled distance: header top -100 moves them down 50, so
            // they scroll up at half speed.
            float offset = header.getTop() < 0 ? -header.getTop() / 2f : 0f;
            mImageView.setTranslationY(offset);
            if (mImageViewNotBlurred != null) {
                mImageViewNotBlurred.setTranslationY(offset);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mImageContainer != null && mImageViewHeight > 0 && mImageContainer.getHeight() > mImageViewHeight) {
            // Animates from the current height to the resting height in 300 ms. Each frame runs
            // setContainerHeight, so the fades follow, and the event still reaches super.
            ValueAnimator animator = ValueAnimator.ofInt(mImageContainer.getHeight(), mImageViewHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setContainerHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setContainerHeight(int height) {
        // Reassigning the params makes the container lay out at the new height; mImageContainer
        // must be set before this runs.
        ViewGroup.LayoutParams params = mImageContainer.getLayoutParams();
        params.height = height;
        mImageContainer.setLayoutParams(params);
        // 0 at rest, 1 once the image has doubled
        float stretch = Math.min(1f, Math.max(0f, (height - mImageViewHeight) / (float) mImageViewHeight));
        // For example, rest 300 and height 450 give a stretch of 0.5. The blurred image's alpha is
        // set only when the sharp image exists.
        if (mImageViewNotBlurred != null) {
            mImageViewNotBlurred.setAlpha(stretch);
            if (mImageView != null) {
                mImageView.setAlpha(1f - stretch);
            }
        }
        if (mViewToDisapear != null) {
            mViewToDisapear.setAlpha(1f - stretch);
        }
    }
}
