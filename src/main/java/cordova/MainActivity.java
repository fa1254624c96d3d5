package cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The web container for applet and service pages: loads the page in extra "url" under extra "title",
 * with the plugins that res/xml/config.xml registers (the card bridge cordova.ble.BleManager).
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        loadUrl(url != null ? url : launchUrl);
    }
}
