/*
 * Drives swipe gestures on RecyclerView rows whose holders split into a foreground view and
 * optional left and right background views. ItemTouchHelper calls these callbacks, and each one
 * casts the holder to SwippedViewHolder, so every row handled must implement it. While drawing,
 * the background that matches the swipe direction is raised first. The foreground is then raised
 * above it, and only the foreground is moved by the default UI util, which exposes the background
 * behind it. A finished swipe is passed to the listener with the row's adapter position.
 */
package mobi.prironix.common.ui.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class SwipedRecycleViewTouchHelper extends ItemTouchHelper.SimpleCallback
{
    /**
     * Receives finished swipes; onSwiped calls it without a null check, so it must be non-null.
     */
    private final RecyclerItemTouchHelperListener listener;

    public SwipedRecycleViewTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener)
    {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Every drag is reported as accepted, and the adapter's item order is not changed here.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // The holder is null when the gesture ends and the helper goes back to idle, so nothing is
        // selected then.
        if (viewHolder != null)
        {
            final View foregroundView = ((SwippedViewHolder) viewHolder).getForegroundView();

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive)
    {
        SwippedViewHolder holder = ((SwippedViewHolder) viewHolder);
        final View foregroundView = holder.getForegroundView();

        // Positive dX means a rightward swipe and negative dX a leftward one; at exactly zero
        // neither background is raised.
        if (dX > 0 && holder.getSwipeRightBackgroundView() != null)
        {
            holder.getSwipeRightBackgroundView().bringToFront();
        }
        else if (dX < 0 && holder.getSwipeLeftBackgroundView() != null)
        {
            holder.getSwipeLeftBackgroundView().bringToFront();
        }
        // Raised after the background so the foreground stays on top and slides over it.
        foregroundView.bringToFront();
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        final View foregroundView = ((SwippedViewHolder) viewHolder).getForegroundView();
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        SwippedViewHolder holder = ((SwippedViewHolder) viewHolder);
        final View foregroundView = holder.getForegroundView();

        if (dX > 0 && holder.getSwipeRightBackgroundView() != null)
        {
            holder.getSwipeRightBackgroundView().bringToFront();
        }
        else if (dX < 0 && holder.getSwipeLeftBackgroundView() != null)
        {
            holder.getSwipeLeftBackgroundView().bringToFront();
        }
        foregroundView.bringToFront();

        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        // getAdapterPosition may return RecyclerView.NO_POSITION if the row's position is not yet
        // known.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface SwippedViewHolder
    {
        View getForegroundView();

        /**
         * Null means there is no background for that direction, so the draw callbacks only move
         * the foreground.
         */
        default View getSwipeLeftBackgroundView()
        {
            return null;
        }

        default View getSwipeRightBackgroundView()
        {
            return null;
        }
    }

    public interface RecyclerItemTouchHelperListener
    {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
