/*
 * A single callback; implementers get the position, not the view or item.
 */
package com.mivorio.dev570801.app606718;

/**
 * Receives the adapter position of a tapped list item.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
