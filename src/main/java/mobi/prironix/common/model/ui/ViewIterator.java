package mobi.prironix.common.model.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a ViewGroup's direct children in screen order, so rows can be processed one after another
 * across asynchronous callbacks.
 */
public class ViewIterator implements Iterator<View> {

    private final ViewGroup viewGroup;
    private int index;

    public ViewIterator(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean hasNext() {
        return index < viewGroup.getChildCount();
    }

    @Override
    public View next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return viewGroup.getChildAt(index++);
    }
}
