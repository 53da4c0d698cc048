package com.lorlevo.app.widget.swipemenulistview;

/**
 * Fills the menu that a SwipeMenuListView row reveals when swiped to the left.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
