/*
 * Custom view drawing a two-colour ring from the counts given to setCirclePercent, which stores
 * them and calls invalidate. onDraw derives the stroke, the ring's rectangle and the text size
 * from the view's current size on each pass, so the view scales with its layout. With no contacts
 * a grey ring is drawn instead of the arcs.
 */
package com.talvolor.photosticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形比例图：a ring whose arcs show the joined and the not-joined shares of all contacts, with
 * the last update's count in the middle's bottom.
 */
public class CircleScaleView extends View {
    private static final int JOIN_COLOR = Color.parseColor("#66ade3");
    private static final int NOT_JOIN_COLOR = Color.parseColor("#f5a623");
    private static final int EMPTY_COLOR = Color.parseColor("#dcddde");

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int join, notJoin, lastUpdate;

    public CircleScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.DKGRAY);
    }

    public void setCirclePercent(int join, int notJoin, int lastUpdate) {
        this.join = join;
        this.notJoin = notJoin;
        this.lastUpdate = lastUpdate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A twelfth of the shorter side: a 240 px view gets a 20 px stroke and a ring inset 20 px
        // on each side.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        ring.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        int total = join + notJoin;
        // No contacts would divide by zero below, so a full grey ring is drawn instead.
        if (total == 0) {
            ring.setColor(EMPTY_COLOR);
            canvas.drawOval(bounds, ring);
        } else {
            // Arcs start at -90, the top, and run clockwise: join 3 and notJoin 1 give 270 degrees
            // of blue, then 90 of orange.
            float joinSweep = 360f * join / total;
            ring.setColor(JOIN_COLOR);
            canvas.drawArc(bounds, -90, joinSweep, false, ring);
            ring.setColor(NOT_JOIN_COLOR);
            canvas.drawArc(bounds, -90 + joinSweep, 360f - joinSweep, false, ring);
        }
        text.setTextSize(stroke);
        // The text is as tall as the stroke, with its baseline one stroke above the ring's
        // rectangle bottom, inside the ring.
        canvas.drawText("最近更新" + lastUpdate + "人", getWidth() / 2f, bounds.bottom - stroke, text);
    }
}
