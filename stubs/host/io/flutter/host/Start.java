// Part of the Flutter stand-in: the program's start here. It runs the app's launcher activity under
// Robolectric (create, start, resume) and plays the Dart side: each line `<channel> <method> <JSON>`
// of the calls file (or standard input, "-") is sent through the engine's messenger; each reply and
// each call that the native side sends to Dart is printed. Blank lines and lines starting with # are skipped.
// A line `javascript <Interface>.<method> [args]` is a web page's script calling the JavaScript interface that
// the app added to a web view under that name (see PageScript); an object or array argument goes as its JSON text.
// While a call waits for its reply, GL surfaces get frames (GlThread).
package io.flutter.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {PageScript.class, PlayServices.class})
public class Start {
    public static void main(String[] args) {
        System.setProperty("calls", args.length > 0 ? args[0] : "-");
        org.junit.runner.Result r = JUnitCore.runClasses(Start.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the user has allowed the permissions that the app asks for
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) Shadows.shadowOf((Application) app).grantPermissions(permissions);
        // shared storage has its standard folders, as on a device
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
        DartExecutor dart = ((FlutterFragmentActivity) controller.get()).getFlutterEngine().getDartExecutor();
        dart.setDartSide((channel, call, reply) -> {
            System.out.println("native -> dart: " + channel + " " + call.method + " " + json(call.arguments));
            reply.success(null);
        });
        GlThread gl = new GlThread();
        String file = System.getProperty("calls");
        try (BufferedReader in = new BufferedReader("-".equals(file) ? new InputStreamReader(System.in) : new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] p = line.split("\\s+", 3);
                Object args = p.length > 2 ? plain(new JSONTokener(p[2]).nextValue()) : null;
                String head = p[0] + " " + p[1] + " -> ";
                if ("javascript".equals(p[0])) {
                    JSONArray a = new JSONArray(p.length > 2 ? p[2] : "[]");
                    List<Object> jsArgs = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++)
                        jsArgs.add(a.get(i) instanceof JSONObject || a.get(i) instanceof JSONArray ? a.get(i).toString() : plain(a.get(i)));
                    String[] call = p[1].split("\\.", 2);
                    System.out.println(head + "returned " + json(PageScript.call(call[0], call[1], jsArgs)));
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    continue;
                }
                boolean[] answered = {false};
                dart.dispatch(p[0], new MethodCall(p[1], args), new MethodChannel.Result() {
                    public void success(Object result) {
                        answered[0] = true;
                        System.out.println(head + "success " + json(result));
                    }

                    public void error(String code, String message, Object details) {
                        answered[0] = true;
                        System.out.println(head + "error " + code + " " + message + (details == null ? "" : " " + json(details)));
                    }

                    public void notImplemented() {
                        answered[0] = true;
                        System.out.println(head + "MissingPluginException(No implementation found for method " + p[1] + " on channel " + p[0] + ")");
                    }
                });
                for (long end = System.currentTimeMillis() + 3000; !answered[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    gl.drawFrame(controller.get());
                }
                if (!answered[0]) System.out.println(head + "(no reply yet)");
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    /** JSON values as the standard codec hands them over: null, Boolean, Integer/Long/Double, String, List, Map. */
    private static Object plain(Object v) throws Exception {
        if (v == JSONObject.NULL) return null;
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(plain(((JSONArray) v).get(i)));
            return list;
        }
        if (v instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> k = ((JSONObject) v).keys(); k.hasNext(); ) {
                String key = k.next();
                map.put(key, plain(((JSONObject) v).get(key)));
            }
            return map;
        }
        return v;
    }

    private static String json(Object v) {
        Object w = JSONObject.wrap(v);
        return w instanceof String ? JSONObject.quote((String) w) : String.valueOf(w);
    }
}
