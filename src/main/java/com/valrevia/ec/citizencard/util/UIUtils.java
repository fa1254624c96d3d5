package com.valrevia.ec.citizencard.util;

import com.captainjacksparrow.util.UiUtil;

public class UIUtils {

    /** This app's package name (the FileProvider authority is it plus ".fileprovider"). */
    public static String getPackageName() {
        return UiUtil.getContext().getPackageName();
    }
}
