/*
 * Shows short toasts through a context stored once by init; init must run before shortToast, which
 * passes on whatever context is stored.
 */
package com.captainjacksparrow.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void shortToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }
}
