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

        int mh = getHeight() / 2;
        Rect textRect = new Rect();
        getLineBounds(0, textRect);
        int lh = textRect.bottom - textRect.top + 1;
        // Vertical offset for the icons: half the first line's height minus half the view's
        // height. Example: a view 100 px high with line bounds 40 px apart gives lh 41, so 20 - 50
        // = -30.
        int ir = (lh / 2) - mh;

        Drawable[] drawables = getCompoundDrawables();
        Drawable l = drawables[0];
        Drawable r = drawables[2];

        if (l != null) {
            l.setBounds(0, ir, l.getIntrinsicWidth(),
                l.getIntrinsicHeight() + ir);
        }

        if (r != null) {
            r.setBounds(0, ir, r.getIntrinsicWidth(),
                r.getIntrinsicHeight() + ir);
        }
    }
}
