package com.talvolor.photosticker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup that shows its view inside a rounded bubble next to an anchor.
 */
public class BubblePopupWindow extends PopupWindow {
    private final FrameLayout bubble;

    public BubblePopupWindow(Context context) {
        super(context);
        bubble = new FrameLayout(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#cc333333"));
        shape.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        bubble.setBackground(shape);
        setContentView(bubble);
        // A background lets a touch outside close the bubble.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
    }

    public void setBubbleView(View view) {
        bubble.removeAllViews();
        bubble.addView(view);
    }

    /**
     * Gravity.BOTTOM shows the bubble below the anchor, offset pixels along it from its left
     * edge; any other gravity places it in the anchor's window with that gravity.
     */
    public void show(View anchor, int gravity, float offset) {
        if (gravity == Gravity.BOTTOM) {
            showAsDropDown(anchor, (int) offset, 0);
        } else {
            showAtLocation(anchor, gravity, (int) offset, 0);
        }
    }
}
