package com.galsara.ojwl;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app on Robolectric, which stands in for the device, and prints what it
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Page page = new Page();
        System.out.println("Launcher: " + page.activity.getClass().getName());
        System.out.println("Page URL given to the WebView: " + page.lastUrl());
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(page.activity);
        for (PluginEntry entry : config.getPluginEntries()) {
            System.out.println("Plugin service " + entry.service + " -> " + entry.pluginClass);
        }
    }
}
