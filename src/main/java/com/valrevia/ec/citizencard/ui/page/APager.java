/*
 * A tab page for one news catalog that hands its catalog id to BasePage as the list filter and
 * asks for data at first only when it sits at tab 0.
 */
package com.valrevia.ec.citizencard.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.captainjacksparrow.util.ToastUtils;

/**
 * 新闻列表
 */
@SuppressLint("ValidFragment")
public class APager extends BasePage {
    /**
     *是否需要加载数据
     */
    private boolean isLoaded = true;
    private int position;
    private int catalog_id;

    public APager() {
    }

    public APager(int position, int catalog_id) {
        this.position = position;
        this.catalog_id = catalog_id;
    }

    @Override
    public boolean shouldLoadDataAtFirst() {
        // isLoaded is never changed, so this is true only for position 0.
        return position == 0 ? isLoaded : false;
    }

    @Override
    protected int getCurrentPage() {
        return catalog_id;
    }

    /**
     * Overrides BasePage's reload, which would fetch again; this one only shows a toast.
     */
    @Override
    public void reloadDate(Bundle args) {
        ToastUtils.shortToast(args.getString("args")+"页面重新加载数据");
    }


}
