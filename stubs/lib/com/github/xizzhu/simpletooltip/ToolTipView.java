// Stand-in for xizzhu simple-tool-tip (not served by Maven Central): only the members this app calls, shown in a
// PopupWindow.
package com.github.xizzhu.simpletooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Shows a {@link ToolTip} beside an anchor view, on the side given by its gravity; a tap closes it. */
public final class ToolTipView {

    private final Context context;
    private final View anchor;
    private final ToolTip toolTip;
    private final int gravity;

    private ToolTipView(Builder builder) {
        context = builder.context;
        anchor = builder.anchor;
        toolTip = builder.toolTip;
        gravity = builder.gravity;
    }

    public void show() {
        TextView text = new TextView(context);
        text.setText(toolTip.text);
        text.setTextColor(toolTip.textColor);
        if (toolTip.textSizePx > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSizePx);
        }
        text.setPadding(toolTip.paddingLeft, toolTip.paddingTop, toolTip.paddingRight, toolTip.paddingBottom);
        // The background is only a rounded rectangle in the tool tip's colour, with no arrow
        // pointing at the anchor as the library draws.
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.backgroundColor);
        background.setCornerRadius(toolTip.cornerRadius);
        text.setBackground(background);

        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = text.getMeasuredWidth();
        int height = text.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int absolute = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection());
        int horizontal = absolute & Gravity.HORIZONTAL_GRAVITY_MASK;
        int x;
        int y;
        if (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT) {
            x = horizontal == Gravity.LEFT ? location[0] - width : location[0] + anchor.getWidth();
            y = location[1] + (anchor.getHeight() - height) / 2;
        } else {
            x = location[0] + (anchor.getWidth() - width) / 2;
            y = (absolute & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                    ? location[1] - height : location[1] + anchor.getHeight();
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    public static final class Builder {

        private final Context context;
        private View anchor;
        private ToolTip toolTip;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder withToolTip(ToolTip toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        /** {@link Gravity#LEFT}, {@link Gravity#RIGHT}, {@link Gravity#TOP} or {@link Gravity#BOTTOM} of the anchor. */
        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToolTipView build() {
            return new ToolTipView(this);
        }
    }
}
