/*
 * Creates the page for each catalog tab: an APager holding the tab position and catalog id.
 */
package com.valrevia.ec.citizencard.ui.page;

import zendavan.valrevia.ec.tabnav.pager.TpgFragment;

public class PagerFactory {

    public static TpgFragment create(int postion, int catalog_id) {
        TpgFragment pager = new APager(postion, catalog_id);
        return pager;
    }
}
