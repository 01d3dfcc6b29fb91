/* The app's start: the Capacitor activity that hosts the page and registers the app's own plugin. */
package cl.brisarex.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AppPackagePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
