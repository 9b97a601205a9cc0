/*
 * Click and long-click callbacks, each receiving only the item's position.
 */
package com.melralia.goodlock.listener;

public interface OnRecyclerItemClickListener
{
    void onItemLongClick(int position);
    void onItemClick(int position);
}
