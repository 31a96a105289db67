package com.daldavio.sweepin;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ServiceConnection;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.android.okhttp.OkHttpClient;
import com.android.okhttp.OkUrlFactory;
import com.android.volley.RequestQueue;
import com.daldavio.sweepin.request.api.TravelTimeRequest;
import com.daldavio.sweepin.util.ConnectivityChanges;
import com.pelrivia.sdk.BeaconScanner;
import com.pelrivia.sdk.LocationTracker;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.PelriviaService;
import com.pelrivia.sdk.network2.AnimationApi;
import com.pelrivia.sdk.network2.AnimationLogApi;
import com.pelrivia.sdk.network2.BeaconLogApi;
import com.pelrivia.sdk.network2.ClosestPoiApi;
import com.pelrivia.sdk.network2.LoyaltyApi;
import com.pelrivia.sdk.network2.PartnerApi;
import com.pelrivia.sdk.network2.TransmitterRequester;
import com.pelrivia.sdk.util.SdkContext;

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: it starts the app from its launcher and launches each
 * activity that the app asks for, as the system would. Run alone, it is the app's start command.
 * Tests use it too: each starts as a new process, waits for the app as the user would, and ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * The device: like Android, it binds only services that it has (robolectric.properties names it),
     * and its URL connections are Android's own (OkHttp, in android-all): unlike the JDK's, they send
     * a GET that was set to chunked streaming, as the Facebook SDK sets every connection.
     */
    @Implements(Instrumentation.class)
    public static class Device extends ShadowInstrumentation {
        static {
            try {
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            } catch (Error setByAnEarlierSandbox) {
                // A JVM takes one factory.
            }
        }

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null
                    && super.bindService(intent, connection, flags);
        }
    }

    /** Lets the main looper run for the given time, with replies from other threads landing. */
    public static void run(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device loses its network (up false) or gets it back, and tells the apps. */
    public static void network(boolean up) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(500);
    }

    /** The SDK service the test started, if any; end() destroys it. */
    public static ServiceController<PelriviaService> service;
    /** Requests the app and the SDK sent since newProcess(), as "METHOD url", and how many are not answered yet. */
    public static final List<String> sent = new ArrayList<>();
    private static final AtomicInteger inFlight = new AtomicInteger();

    /**
     * Robolectric makes a new Application per test but keeps the classes, whose singletons would
     * hold the last test's: they start empty, as in a new process, and the SDK is initialised for
     * this application as SweepinApp does. Requests of both Volley queues are counted for settle().
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{SdkContext.class, BeaconScanner.class, PartnerApi.class, ClosestPoiApi.class,
                LoyaltyApi.class, AnimationLogApi.class, AnimationApi.class, BeaconLogApi.class, TransmitterRequester.class,
                ConnectivityChanges.class, TravelTimeRequest.class, EventBus.class, BeaconManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        LocationTracker.getInstance().stop();
        Application app = RuntimeEnvironment.getApplication();
        PelriviaConfig.initSweepinConnectSdk(app);
        sent.clear();
        inFlight.set(0);
        RequestQueue.RequestEventListener count = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
                sent.add(new String[]{"GET", "POST", "PUT", "DELETE"}[request.getMethod()] + " " + request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        };
        SdkContext.getInstance().getRequestQueue().addRequestEventListener(count);
        ((SweepinApp) app).getRequestQueue().addRequestEventListener(count);
    }

    /** The service the test started ends, and the server forgets the test. */
    public static void end() {
        if (service != null) service.destroy();
        service = null;
        StandInServer.stop();
    }

    /** Runs the main looper until the condition holds (replies from other threads land meanwhile), for at most 20 s. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) run(100);
    }

    /** Runs the main looper until every request of the app and the SDK has been answered. */
    public static void settle() {
        for (int i = 0; i < 2; i++) {
            until(() -> inFlight.get() == 0);
            run(300);
        }
    }

    /** Launches the next activity the app asks for, once it has asked, and lets its requests be answered. */
    public static Activity next() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity next = follow();
        settle();
        return next;
    }

    /** Starts the stand-in server, then the launcher activity of the app. */
    public static Activity launch() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /** Launches the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Activity shown = launch();
        run(2000);
        for (Activity next = follow(); next != null; next = follow()) {
            shown = next;
            run(2000);
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + shown.getClass().getName() + " (" + png.getAbsolutePath() + ")");
    }
}
