package com.bellelia.app;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/**
 * Starts the app in its host, Robolectric, as a person would: the real MainApplication and
 * MainActivity from the manifest, the privacy dialog agreed; prints the page that the WebView opens.
 * Run by the README's start command, not by the plain test command.
 */
public class Launch extends Bridge {
    @Test
    public void launch() {
        start();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("WebView user agent: " + webView.getSettings().getUserAgentString());
        System.out.println("Page base URL: " + shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        System.out.println("Page: " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }
}
