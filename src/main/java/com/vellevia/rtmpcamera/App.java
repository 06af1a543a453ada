package com.vellevia.rtmpcamera;

import java.util.ArrayList;

import unnamed.CoreApplication;
import unnamed.NetworkManager;
import unnamed.OptionsDestDialog;

/**
 * The application: registers the RTMP streaming and its publish-address option once the shared
 * state is ready.
 */
public class App extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        setDelegate(this);
    }

    @Override
    public void onAppReady() {
        putMiscObject("NetWork", NetworkManager.class);
        // {label string id, OptionItem class}, listed by OptionsDialog2
        ArrayList<Object[]> options = new ArrayList<Object[]>();
        options.add(new Object[]{R.string.publish_address, OptionsDestDialog.class});
        putMiscObject("OptionsUIList", options);
    }
}
