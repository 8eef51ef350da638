package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Does for a test what Android does for the app: starts the services that the code asks for,
 * binds the screens to AudioCacheService, runs the main looper, and records the local broadcasts
 * of the given actions.
 */
final class Host {
    final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    /** The AudioCacheService that a screen gets when it binds. */
    AudioCacheService cache;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    Host(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, filter);
        replaceCache();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Destroys the AudioCacheService, as Android does when its last client unbinds, and creates
     * the one that the next client to bind gets.
     */
    void replaceCache() {
        ServiceController<? extends Service> old = services.remove(AudioCacheService.class.getName());
        if (old != null) {
            old.destroy();
        }
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class.getName(), controller);
        cache = controller.get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AudioCacheService.class),
                cache.onBind(controller.getIntent()));
    }

    /** Hands each intent that the code started to its service. */
    void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // Robolectric lists a screen's bind among the started intents; the screens bind with
            // no action, and replaceCache hands over that binding.
            if (intent.getAction() != null || !intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                startService(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the intent's service, creating it once, and again after it stopped itself. */
    @SuppressWarnings("unchecked")
    <T extends Service> T startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller != null && stoppedItself(name)) {
            controller.destroy();
            controller = null;
        }
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, controller);
        }
        lastStartIds.put(name, ++startId);
        controller.get().onStartCommand(intent, 0, startId);
        if (stoppedItself(name)) {
            services.remove(name).destroy();
        }
        return (T) controller.get();
    }

    /** As on Android, a service stops with stopSelf() or with the last start id that it was given. */
    private boolean stoppedItself(String name) {
        ShadowService service = shadowOf(services.get(name).get());
        return service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(name));
    }

    /** The first broadcast of that action that matches, waiting up to ten seconds for it. */
    Intent await(String action, Predicate<Intent> match) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            runServices();
            for (Intent intent : broadcasts) {
                if (action.equals(intent.getAction()) && match.test(intent)) {
                    return intent;
                }
            }
            sleep(10);
        }
        throw new AssertionError("no " + action + " in " + actions());
    }

    Intent await(String action) {
        return await(action, intent -> true);
    }

    /** Runs the host until the condition holds, for up to ten seconds. */
    void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; broadcasts: " + actions());
            }
            runServices();
            sleep(10);
        }
    }

    List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the services it started, so none of them hears a later test's broadcasts. */
    void stop() {
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
