package cz.nordevio.adamviewer.util;

import cz.nordevio.adamviewer.model.Menu;

import java.util.List;

/**
 * Helpers on the app model.
 */
public class AdamUtils {

    /**
     * The names of the menu's items, in order, as the pager's tab titles.
     */
    public static String[] getTabTitle(Menu menu) {
        // One title per item at the same index. A menu with no items gives an empty array.
        List<Menu.Item> items = menu.getItems();
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getName();
        }
        return titles;
    }
}
