/*
 * Callback for a tapped menu row, given its zero-based position and the row's item.
 */
package com.callatro.sig.mesh.widget.powermenu;

public interface PowerMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
