/*
 * Turns raw touches on a RecyclerView into row taps and long presses through one GestureDetector.
 * Each intercepted touch over a row is fed to the detector, and a completed single tap is reported
 * as onItemClick right there. A long press is reported from the detector's own callback instead.
 * Either way, the row is found from the touch position and reported with its adapter position.
 */
package listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a RecyclerView's rows with the row's adapter position.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final RecyclerClickListener clickListener;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView,
                                     RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the lift of a
                // single tap, and onInterceptTouchEvent treats that as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerItemTouchListener.this.clickListener.onItemLongClick(child,
                            recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // getChildAdapterPosition can return -1 while a row is being removed or laid out, and the
        // listener receives that value as it is.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Always false, so the RecyclerView keeps scrolling and rows still get their own touches;
        // as a result onTouchEvent below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
