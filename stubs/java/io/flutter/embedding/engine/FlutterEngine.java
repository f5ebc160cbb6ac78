// Stand-in for the Flutter engine (not served by any registry here): only the members the app calls.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.LifecycleOwner;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the messenger, the plugins and the platform views. As in Flutter, platform views are made
 * by the Dart side's "create" call on channel flutter/platform_views ({"id", "viewType", "params"});
 * they are attached to the Flutter view (here the activity's content) while the activity is, and
 * detached when it goes.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private final PlatformViewRegistry platformViewRegistry =
            (type, factory) -> factories.putIfAbsent(type, factory) == null;
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Context context;
    private Activity activity;
    private final ActivityPluginBinding activityBinding = new ActivityPluginBinding() {
        public Activity getActivity() {
            return activity;
        }

        public Object getLifecycle() {
            return ((LifecycleOwner) activity).getLifecycle();
        }

        public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }
    };
    private final Registry registry = new Registry();

    public FlutterEngine(Context context) {
        this.context = context;
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(dartExecutor, platformViewRegistry);
        dartExecutor.setMessageHandler("flutter/platform_views", (call, result) -> {
            int id = ((Number) call.argument("id")).intValue();
            if ("create".equals(call.method)) {
                PlatformViewFactory factory = factories.get((String) call.argument("viewType"));
                if (factory == null) {
                    result.error("error", "Trying to create a platform view of unregistered type: " + call.argument("viewType"), null);
                    return;
                }
                PlatformView view = factory.create(activity != null ? activity : context, id, call.argument("params"));
                views.put(id, view);
                View v = view.getView();
                if (activity != null) {
                    // As in hybrid composition: the view joins the Flutter view's hierarchy, then is told of it
                    ViewGroup flutterView = activity.findViewById(android.R.id.content);
                    if (v != null) flutterView.addView(v);
                    view.onFlutterViewAttached(flutterView);
                }
                result.success(v == null ? null : v.getClass().getName());
            } else if ("dispose".equals(call.method) && views.containsKey(id)) {
                PlatformView view = views.remove(id);
                removeFromParent(view.getView());
                view.dispose();
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    private static void removeFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Registry getPlugins() {
        return registry;
    }

    public void destroy() {
        registry.detachFromActivity();
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) registry.remove(plugin.getClass());
    }

    public class Registry {
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) return;
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }

        public void remove(Class<? extends FlutterPlugin> pluginClass) {
            FlutterPlugin plugin = plugins.remove(pluginClass);
            if (plugin == null) return;
            if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
            plugin.onDetachedFromEngine(pluginBinding);
        }

        public void attachToActivity(Activity host) {
            activity = host;
            for (FlutterPlugin plugin : plugins.values())
                if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }

        public void detachFromActivity() {
            if (activity == null) return;
            for (PlatformView view : views.values()) {
                view.onFlutterViewDetached();
                removeFromParent(view.getView());
            }
            for (FlutterPlugin plugin : plugins.values())
                if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
            permissionListeners.clear();
            activity = null;
        }

        /** Offers the result to each listener until one consumes it. */
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean handled = false;
            for (RequestPermissionsResultListener l : new ArrayList<>(permissionListeners))
                handled = l.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
            return handled;
        }
    }
}
