// Stand-in for IndefinitePagerIndicator: a row of dots, one per page of the attached ViewPager,
// the current page's dot drawn white and the others grey.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class IndefinitePagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot = 8 * getResources().getDisplayMetrics().density;
    private ViewPager pager;

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (pageCount() * 2 * dot), widthMeasureSpec),
                resolveSize((int) dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every page gets one equal dot in fixed white and grey, unlike the library, which shows a
        // limited window of dots sized and coloured from its XML attributes.
        int count = pageCount();
        float x = (getWidth() - (count * 2 - 1) * dot) / 2 + dot / 2;
        for (int i = 0; i < count; i++, x += 2 * dot) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, dot / 2, paint);
        }
    }
}
