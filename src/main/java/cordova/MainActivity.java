package cordova;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import org.apache.cordova.CordovaActivity;

/**
 * The web container for applet and service pages: loads the page in extra "url" under extra "title",
 * with the plugins that res/xml/config.xml registers (the card bridge cordova.ble.BleManager).
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The app's AppCompat layouts name the support library's classes; Cordova's base is androidx's AppCompat,
        // so this activity inflates their androidx twins.
        getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (name.startsWith("android.support.v7.")) {
                    try {
                        return LayoutInflater.from(context).createView(
                                "androidx.appcompat." + name.substring("android.support.v7.".length()), null, attrs);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return getDelegate().createView(parent, name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        loadUrl(url != null ? url : launchUrl);
    }
}
