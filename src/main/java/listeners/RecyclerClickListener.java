/*
 * Row callbacks for taps and long presses, each given the row's view and position.
 */
package listeners;

import android.view.View;

public interface RecyclerClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
