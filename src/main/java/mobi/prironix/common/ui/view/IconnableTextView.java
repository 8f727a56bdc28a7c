package mobi.prironix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IconnableTextView extends AppCompatTextView {
    public IconnableTextView(Context context) {
        super(context);
    }

    public IconnableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconnableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bounds are set after drawing, so they take effect on the next draw pass.
        super.dispatchDraw(canvas);

        int halfViewHeight = getHeight() / 2;
        Rect textRect = new Rect();
        getLineBounds(0, textRect);
        int lineHeight = textRect.bottom - textRect.top + 1;
        // Vertical offset for the icons: half the first line's height minus half the view's
        // height. Example: a view 100 px high with line bounds 40 px apart gives a line height of
        // 41, so 20 - 50 = -30.
        int iconOffsetY = (lineHeight / 2) - halfViewHeight;

        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];

        if (left != null) {
            left.setBounds(0, iconOffsetY, left.getIntrinsicWidth(),
                left.getIntrinsicHeight() + iconOffsetY);
        }

        if (right != null) {
            right.setBounds(0, iconOffsetY, right.getIntrinsicWidth(),
                right.getIntrinsicHeight() + iconOffsetY);
        }
    }
}
