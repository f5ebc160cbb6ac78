// Part of the start (test class path only): plays a web page's script. Robolectric runs no JavaScript, so this
// shadow of WebView also keeps, by name, the JavaScript interfaces the app adds, and call() invokes one as the page would.
package io.flutter.host;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageScript extends ShadowWebView {
    private static final Map<String, Object> interfaces = new HashMap<>();

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    /** Calls {@code name.method(args)} on the interface last added under that name, as a page's script does. */
    public static Object call(String name, String method, List<?> args) throws Exception {
        Object target = interfaces.get(name);
        if (target == null) throw new IllegalStateException("no web view has a JavaScript interface " + name);
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == args.size())
                return m.invoke(target, args.toArray());
        throw new NoSuchMethodException(name + "." + method + " with " + args.size() + " arguments");
    }
}
