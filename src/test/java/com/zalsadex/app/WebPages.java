/*
 * Each URL the WebView is asked to load joins a queue that page() drains. Asset pages are fetched
 * by HtmlUnit under a fake http host, and its connection serves them from the asset folder on
 * disk. javascript: URLs run in the page already shown. A click to another .html gets an empty
 * 204, and the URL goes to the app's shouldOverrideUrlLoading; only a false answer queues it as a
 * load.
 */
package com.zalsadex.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.util.NameValuePair;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Test helper in the WebView's place: runs each page MyGoals loads (from src/main/assets/html) in HtmlUnit with the
// app's bridge as InnerWaveHandler, hands the links a page follows to the app's WebViewClient, and runs the
// javascript: URLs the app loads in the page shown.
class WebPages {
    private static final String ASSET = "file:///android_asset/html/";
    /**
     * File URLs are swapped onto this http prefix for HtmlUnit; the path after either prefix is
     * the same, so converting is a prefix swap.
     */
    private static final String SERVED = "http://android.asset/html/";

    private final MyGoals activity;
    private final WebClient browser = new WebClient();
    /**
     * URLs waiting to be shown, oldest first; it starts with the page MyGoals loaded at launch.
     */
    private final List<String> loads = new ArrayList<>();
    private HtmlPage page;
    /**
     * The http URL page() is fetching now, so that request is served rather than taken for a
     * followed link.
     */
    private String loading;
    /**
     * A followed link waiting for the app's decision; page() handles it before any queued load.
     */
    private String link;

    WebPages(MyGoals activity) {
        this.activity = activity;
        loads.add(TestGoals.page(activity));
        // Robolectric then reports each later load, its URL standing as the title.
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        // Replaces any chrome client the app set, so here only the title callback, which carries
        // each load's URL, is observed.
        activity.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String url) {
                loads.add(url);
            }
        });
        browser.setJavaScriptEngine(new JavaScriptEngine(browser) {
            @Override
            public void initialize(WebWindow window, Page page) {
                super.initialize(window, page);
                ScriptableObject scope = window.getScriptableObject();
                // Done as each window's scope is set up, so every page fetched gets its own bridge
                // object.
                scope.put("InnerWaveHandler", scope, bridge());
            }
        });
        browser.setWebConnection(new WebConnection() {
            @Override
            public WebResponse getResponse(WebRequest request) throws IOException {
                String url = request.getUrl().toString();
                // Every request is taken to be under SERVED; any query or fragment is stripped, so
                // list.html?id=2#top reads the file list.html.
                String name = url.substring(SERVED.length()).replaceAll("[?#].*", "");
                if (name.endsWith(".html") && !url.equals(loading)) {
                    // A link the page follows: the app decides, and the page stays until it loads another.
                    link = ASSET + url.substring(SERVED.length());
                    return new WebResponse(new WebResponseData(new byte[0], 204, "", Collections.emptyList()), request, 0);
                }
                // Any name not ending in .js or .css is served as HTML; a missing file throws from
                // readAllBytes, failing that request.
                String type = name.endsWith(".js") ? "text/javascript" : name.endsWith(".css") ? "text/css" : "text/html";
                return new WebResponse(new WebResponseData(Files.readAllBytes(Paths.get("src/main/assets/html", name)), 200, "OK",
                        Collections.singletonList(new NameValuePair("Content-Type", type + "; charset=utf-8"))), request, 0);
            }

            @Override
            public void close() {
            }
        });
    }

    // The bridge as the WebView hands it to the pages: its @JavascriptInterface methods, taking numbers and strings.
    private ScriptableObject bridge() {
        // The Java object MyGoals registered on its WebView.
        Object bridge = TestGoals.bridge(activity);
        ScriptableObject object = new NativeObject();
        // getMethods lists public methods, inherited ones included; only those annotated are
        // exposed, as the WebView exposes them.
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            object.put(method.getName(), object, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // An int parameter takes the JavaScript number cut toward zero, so 2.7
                        // becomes 2. Every other parameter receives the value's JavaScript string
                        // form, so undefined arrives as the text undefined.
                        values[i] = types[i] == int.class ? (Object) (int) Context.toNumber(args[i]) : Context.toString(args[i]);
                    }
                    try {
                        // The Java result goes back to the page as returned; an exception thrown
                        // inside the method arrives wrapped in IllegalStateException.
                        return method.invoke(bridge, values);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        return object;
    }

    static HtmlElement button(HtmlPage page, String text) {
        // Matches a button's whole string value, not part of it; null when none matches.
        return page.getFirstByXPath("//button[.='" + text + "']");
    }

    // The page shown once the app has handled what the page and the test did.
    HtmlPage page() throws IOException {
        // Loops until no link waits and no load is queued. The looper is drained each turn because
        // the bridge and the app may post work that queues further loads.
        while (true) {
            TestGoals.idle();
            if (link != null) {
                String url = link;
                link = null;
                // A false answer means the WebView would load the URL itself, so it is queued like
                // any other load.
                if (!shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url)) {
                    loads.add(url);
                }
            } else if (loads.isEmpty()) {
                return page;
            } else {
                String url = loads.remove(0);
                if (url.startsWith("javascript:")) {
                    page.executeJavaScript(url.substring("javascript:".length()));
                } else {
                    // The file URL is rewritten to its http form and remembered first, so the
                    // fetch itself is not mistaken for a link.
                    loading = SERVED + url.substring(ASSET.length());
                    page = browser.getPage(loading);
                }
            }
        }
    }
}
