package zendavan.valrevia.ec.tabnav.config;

import zendavan.valrevia.ec.tabnav.global.TpgConst;

/**
 * Settings that the adapter hands to each of its pagers: the layout shown for an empty page and
 * the view in it that retries (PAGER_NO_RES_ID for the built-in empty page).
 */
public class PagerConfig {

    private int emptyViewLayoutId = TpgConst.PagerResIdDef.PAGER_NO_RES_ID;
    private int emptyViewRetryId = TpgConst.PagerResIdDef.PAGER_NO_RES_ID;

    public void setEmptyViewLayoutId(int layoutId, int retryViewId) {
        this.emptyViewLayoutId = layoutId;
        this.emptyViewRetryId = retryViewId;
    }

    public int getEmptyViewLayoutId() {
        return emptyViewLayoutId;
    }

    public int getEmptyViewRetryId() {
        return emptyViewRetryId;
    }
}
