/*
 * Stand-in for the animation types of the WoWoViewPager library (com.nightonke.wowoviewpager, an
 * obfuscated build not on any registry), under the names the lock-screen code uses: b is a target
 * that can be moved, c fades a pager's background with the move, d moves a View, e is a move over
 * one page built by e.c()...b(), and ViewAnimation holds the moves of one target.
 */
package com.nightonke.wowoviewpager;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Animation {

    public interface b {
        void setTranslationX(float translationX);

        void setTranslationY(float translationY);
    }

    /**
     * Turns the horizontal move into the alpha of the pager's background (or of the given drawable):
     * transparent at 0, opaque once the move reaches width.
     */
    public static class c implements b {
        private final WoWoViewPager mPager;
        private final int mWidth;
        private final Drawable mDrawable;

        public c(WoWoViewPager pager, int width, Drawable drawable) {
            mPager = pager;
            mWidth = width;
            mDrawable = drawable;
        }

        @Override
        public void setTranslationX(float translationX) {
            Drawable drawable = mDrawable != null ? mDrawable : mPager.getBackground();
            if (drawable == null || mWidth <= 0) {
                return;
            }
            float fraction = Math.min(1f, Math.abs(translationX) / mWidth);
            drawable.setAlpha(Math.round(255 * fraction));
        }

        @Override
        public void setTranslationY(float translationY) {
        }
    }

    public static class d implements b {
        private final View mView;

        public d(View view) {
            mView = view;
        }

        @Override
        public void setTranslationX(float translationX) {
            if (mView != null) {
                mView.setTranslationX(translationX);
            }
        }

        @Override
        public void setTranslationY(float translationY) {
            if (mView != null) {
                mView.setTranslationY(translationY);
            }
        }
    }

    /**
     * A move on page `page`: while the pager goes from that page to the next, the target goes
     * linearly from (fromX, fromY) to (toX, toY). Before the page it rests at the start, after it
     * at the end. ease is kept as given; this stand-in moves linearly for every value.
     */
    public static class e {
        final int page;
        final float fromX;
        final float toX;
        final float fromY;
        final float toY;
        final int ease;

        private e(a_2 builder) {
            page = builder.page;
            fromX = builder.fromX;
            toX = builder.toX;
            fromY = builder.fromY;
            toY = builder.toY;
            ease = builder.ease;
        }

        public static a_2 c() {
            return new a_2();
        }

        void apply(b target, int position, float offset) {
            float f = position < page ? 0f : position > page ? 1f : offset;
            target.setTranslationX(fromX + (toX - fromX) * f);
            target.setTranslationY(fromY + (toY - fromY) * f);
        }

        public static class a_2 {
            private int page;
            private float fromX;
            private float toX;
            private float fromY;
            private float toY;
            private int ease;

            public a_2 a(int page) {
                this.page = page;
                return this;
            }

            public a_2 a(float fromX) {
                this.fromX = fromX;
                return this;
            }

            public a_2 b(float toX) {
                this.toX = toX;
                return this;
            }

            public a_2 c(float fromY) {
                this.fromY = fromY;
                return this;
            }

            public a_2 d(float toY) {
                this.toY = toY;
                return this;
            }

            public a_2 b(int ease) {
                this.ease = ease;
                return this;
            }

            public e b() {
                return new e(this);
            }
        }
    }

    /**
     * The moves of one target, applied in the order they were added.
     */
    public static class ViewAnimation {
        private final b mTarget;
        private final List<e> mMoves = new ArrayList<e>();

        ViewAnimation(b target) {
            mTarget = target;
        }

        public void a(e move) {
            mMoves.add(move);
        }

        void play(int position, float offset) {
            for (e move : mMoves) {
                move.apply(mTarget, position, offset);
            }
        }
    }
}
