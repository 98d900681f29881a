// Stand-in for xizzhu simple-tool-tip (not served by Maven Central): only the members this app calls.
package com.github.xizzhu.simpletooltip;

import android.graphics.Color;

/** Text and look of a tool tip shown by {@link ToolTipView}. */
public final class ToolTip {

    final CharSequence text;
    final float textSizePx;
    final int textColor;
    final int backgroundColor;
    final float cornerRadius;
    final int paddingLeft;
    final int paddingTop;
    final int paddingRight;
    final int paddingBottom;

    private ToolTip(Builder builder) {
        text = builder.text;
        textSizePx = builder.textSizePx;
        textColor = builder.textColor;
        backgroundColor = builder.backgroundColor;
        cornerRadius = builder.cornerRadius;
        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        paddingBottom = builder.paddingBottom;
    }

    public static final class Builder {

        private CharSequence text = "";
        private float textSizePx;
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.BLACK;
        private float cornerRadius;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        /** Text size in pixels. */
        public Builder withTextSize(float textSize) {
            textSizePx = textSize;
            return this;
        }

        public Builder withPadding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        public Builder withBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder withCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder withTextColor(int color) {
            textColor = color;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
