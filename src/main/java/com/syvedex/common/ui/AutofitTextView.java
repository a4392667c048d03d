package com.syvedex.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that, when autofit is enabled, picks the largest text size between minTextSize and
 * maxTextSize that fits its padded bounds.
 */
public class AutofitTextView extends TextView {
    boolean autofitEnabled = false;
    private boolean addEllipsis;
    private boolean pendingResize;
    private float maxTextSize;
    private float minTextSize;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    private OnResizeListener onResizeListener;
    private float originalTextSize;

    public interface OnResizeListener {
        void onResize(TextView textView, float oldSize, float newSize);
    }

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // default values
        pendingResize = false;
        maxTextSize = 128;
        minTextSize = 10;
        lineSpacingMultiplier = 1;
        lineSpacingExtra = 0;
        addEllipsis = true;
        // Remembered so restoreOriginalTextSize() can undo shrinking before the next fit is
        // computed.
        originalTextSize = this.getTextSize();
    }

    // Height of the text laid out in the given width at the given text size
    private int measureTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {
        TextPaint paintClone = new TextPaint(paint);
        paintClone.setTextSize(textSize);
        // Includepad true here, while the ellipsis layout passes false, so heights can differ
        // slightly between the two.
        StaticLayout layout = new StaticLayout(source, paintClone, width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
        return layout.getHeight();
    }

    // Width of the first line of the text laid out in the given width at the given text size
    private int measureLineWidth(CharSequence source, TextPaint paint, int width, float textSize) {
        TextPaint paintClone = new TextPaint(paint);
        paintClone.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, paintClone, width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
        return (int) layout.getLineWidth(0);
    }

    /**
     * Reset the text to the original size before resizeText() applied
     */
    public void restoreOriginalTextSize() {
        // Zero or negative means no usable size was recorded, so the current size is left alone.
        if(originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
    }

    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions, there is no text
        // or the original text size is zero
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || originalTextSize == 0) {
            return;
        }

        final TextPaint textPaint = getPaint();
        float oldTextSize = textPaint.getTextSize();

        float targetTextSize = minTextSize;
        float lowerBound = minTextSize;
        float upperBound = maxTextSize;

        // These first measurements are overwritten by the loop or by the later height measurement
        // before use.
        int textHeight = measureTextHeight(text, textPaint, width, (lowerBound + upperBound) / 2);
        int textWidth = measureLineWidth(text, textPaint, width, (lowerBound + upperBound) / 2);

        // Binary search for the largest size that still fits
        float midValue;
        // The interval halves each pass and stops once within 1px; with the 10..128 defaults this
        // takes about 7 passes, well under the 29 allowed.
        for(int i = 1; i < 30; i++) {
            if (upperBound - lowerBound <= 1) {
                break;
            }
            midValue = (lowerBound + upperBound) / 2;
            textHeight = measureTextHeight(text, textPaint, width, midValue);
            textWidth = measureLineWidth(text, textPaint, width, midValue);

            // Too tall or with an overlong first line means the size is too big, so it becomes the
            // new upper bound.
            if (textHeight > height || textWidth > width) {
                upperBound = midValue;
            } else {
                lowerBound = midValue;
                // Only a size that fits is recorded; if none fits, the target stays at
                // minTextSize.
                targetTextSize = lowerBound;
            }
        }

        // Getting unresizeable text height
        textHeight = measureTextHeight(text, textPaint, width, targetTextSize);

        // If we hit our minimum size, start interpreting as ellipsized
        if(addEllipsis) {
            // Ellipsizing applies only when even minTextSize overflows the height.
            if (targetTextSize == minTextSize && textHeight > height) {
                TextPaint paintSmallSafe = new TextPaint(textPaint);
                paintSmallSafe.setTextSize(targetTextSize);
                StaticLayout layoutSmallSafe = new StaticLayout(text, paintSmallSafe, width,
                        Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
                if (layoutSmallSafe.getLineCount() > 0) {
                    // Last line that still fits above the given height
                    int lines = layoutSmallSafe.getLineForVertical(height) - 1;
                    if (lines < 0) {
                        setText("");
                    } else {
                        int start = layoutSmallSafe.getLineStart(lines);
                        int end = layoutSmallSafe.getLineEnd(lines);
                        float lineWidth = layoutSmallSafe.getLineWidth(lines);
                        float ellipseWidth = paintSmallSafe.measureText("...");
                        // Drops one character at a time from the end of that line until the line
                        // plus "..." fits the width.
                        while (width < lineWidth + ellipseWidth) {
                            lineWidth = paintSmallSafe.measureText(text.subSequence(start,
                                    --end + 1).toString());
                        }
                        // Calling setText re-enters onTextChanged, which sets pendingResize and
                        // restores the original size.
                        setText(text.subSequence(0, end) + "...");
                    }
                }
            }
        }

        // Goes past the overridden setTextSize, so originalTextSize keeps the size before fitting.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        // Notify the listener if registered
        if (onResizeListener != null) {
            // oldSize is the paint size before fitting, which may be an earlier fitted size rather
            // than the original.
            onResizeListener.onResize(this, oldTextSize, targetTextSize);
        }

        // Reset force resize flag
        pendingResize = false;
    }

    /**
     * @return the addEllipsis
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Fitting happens before super.onLayout so the new size is applied in this layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if(autofitEnabled) {
            if (changed || pendingResize) {
                // Limits exclude compound padding, so drawables and padding reduce the space
                // available for text.
                int widthLimit = (right - left) - this.getCompoundPaddingLeft()
                        - this.getCompoundPaddingRight();
                int heightLimit = (bottom - top) - this.getCompoundPaddingBottom()
                        - this.getCompoundPaddingTop();
                resizeText(widthLimit, heightLimit);
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(!autofitEnabled) {
            super.onSizeChanged(w, h, oldw, oldh);
        } else {
            // With autofit on, super.onSizeChanged is skipped; a real size change only marks the
            // next layout for fitting.
            if (w != oldw || h != oldh) {
                pendingResize = true;
            }
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        if(!autofitEnabled) {
            super.onTextChanged(text, start, before, after);
        } else {
            // Text changes reset to the original size first, so fitting always starts from it
            // rather than a shrunk size.
            pendingResize = true;
            restoreOriginalTextSize();
        }
    }

    /**
     * If true, ellipsis will be added to the end of text when shrunk to min
     * textSize and still too long.
     */
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Enables auto-resizing in this TextView
     */
    public void setAutofit(boolean isEnabled) {
        autofitEnabled = isEnabled;
    }

    /**
     * Stores the line spacing extra and multiplier used when measuring
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Register an {@link OnResizeListener} in order to result notified on resize
     * events.
     */
    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }
}
