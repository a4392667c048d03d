package com.syvedex.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView that autolinks phone numbers, web and email addresses and map addresses, and handles
 * link taps itself without a movement method.
 */
public class LinkifyTextView extends TextView {

    public LinkifyTextView(Context context) {
        super(context);
        init();
    }

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Enable phone, web, email and map links
        setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
    }

    /**
     * Never reports having focus
     */
    @Override
    public boolean hasFocus() {
        // Always false, whatever the real focus state.
        return false;
    }

    /**
     * If a link is touched, handle it. Else, leave the event unhandled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = this.getText();
        int touchAction = event.getAction();
        // Only spannable text can carry ClickableSpans; other text leaves the touch unhandled.
        if (text instanceof Spannable) {
            Spannable spannableString = (Spannable) text;
            if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_DOWN) {
//            if action is a touch , then fetch the x , y of touched point on the screen
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();

//            accomodate the padding of the text
                touchX -= this.getTotalPaddingLeft();
                touchY -= this.getTotalPaddingTop();

//            accomodate the scroll offset of the textview
                touchX += this.getScrollX();
                touchY += this.getScrollY();

//            fetch the Layout for the text in this label view
                Layout layout = this.getLayout();

//            fetch the line number for the line at 'x','y' in the textview
                int line = layout.getLineForVertical(touchY);

//            fetch  offset for the touch location
                int offset = layout.getOffsetForHorizontal(line, touchX);

//            now check if there are any ClickableSpans at the specific offset of the touch.
                ClickableSpan[] spans = spannableString.getSpans(offset, offset, ClickableSpan.class);

//            if spans is NOT empty , it definitely contains our link , and we intend to react to that link
                if (spans.length != 0) {
//                UP means click, DOWN means press
                    if (touchAction == MotionEvent.ACTION_UP) {
//                click the first span
                        spans[0].onClick(this);
                    } else if (touchAction == MotionEvent.ACTION_DOWN) {
//                highlight the first span
                        Selection.setSelection(spannableString, spannableString.getSpanStart(spans[0]), spannableString.getSpanEnd(spans[0]));
                    }
                    // Only touches that land on a link are consumed; all others fall through as
                    // unhandled.
                    return true;
                }
            }
        }
//        else the touch is not handled here
        return false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Cleared after every setText, since setting text with an autolink mask can install a link
        // movement method that would also handle taps.
        setMovementMethod(null);
    }
}
