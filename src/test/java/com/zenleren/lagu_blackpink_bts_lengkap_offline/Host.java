package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Does for a test what Android does for the app: starts the services that the code asks for,
 * runs the main looper, and records the local broadcasts of the given actions.
 */
final class Host {
    final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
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
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Hands each intent that the code started to its service, creating the service once. */
    void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            startService(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, controller);
        }
        controller.get().onStartCommand(intent, 0, ++startId);
        return (T) controller.get();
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
