package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.Tab;

/** Called when a menu cell asks for its tab to be shown. */
public interface RecyclerViewTabShowListener {

    /**
     * tab: the tab bound to the tapped cell.
     */
    void onTabSelected(Tab tab);
}
