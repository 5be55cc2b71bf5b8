package com.jallerel.divineapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.jallerel.divineapp.HomeActivity;
import com.jallerel.divineapp.MainActivity;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.database.Member;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.stubserver.StubApiServer;
import com.welvenix.library.base.BaseCommon;
import com.welvenix.library.database.CommonDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays the host's part for the tests and the start command: the stub server, AsyncTask threads
 * that can be waited for, the started FetchServerDataService and the next screens.
 */
public class AppHost {
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static FetchServerDataService service;

    /** Starts the stub server and lets AsyncTask work run on threads that settle() waits for. */
    public static void start() {
        StubApiServer.start();
        // Each test is a new app process: no click taken yet (Robolectric's clock restarts per
        // test) and no database helpers still bound to an earlier test's files.
        ReflectionHelpers.setStaticField(BaseCommon.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(TDDBHelper.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(CommonDBHelper.class, "dbHelper", null);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            }).start();
        });
    }

    /** Idles the main looper until no AsyncTask is running and nothing is left to do now. */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (RUNNING.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (RUNNING.get() == 0) return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("background work did not finish");
    }

    /**
     * Settles until done holds, for work on threads other than AsyncTask's (the messaging service's
     * worker), which settle() alone does not wait for. Gives up after 20 s.
     */
    public static void settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the awaited work did not finish");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the clock on, so the click throttle and delayed work (retries, launch screen) pass. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Launches MainActivity and hands each service intent it starts to one FetchServerDataService,
     * as the host does. Returns the launch screen after start-up has run its course.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        later(3000);
        service = Robolectric.buildService(FetchServerDataService.class).create().get();
        serveStartedServices();
        return main;
    }

    /**
     * Hands each service intent started since, in order, to the launch's FetchServerDataService
     * (e.g. the data fetch that an update dialog's continue button starts).
     */
    public static void serveStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onHandleIntent(intent);
            settle();
        }
    }

    /** Runs start-up to the end and opens the Home screen it started. */
    public static HomeActivity startToHome() {
        return next(launch().get(), HomeActivity.class);
    }

    /** Opens the screen that the given one started, with the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Registers a member on the server and stores it the way MemberActivity.saveTokenAndContinue does. */
    public static void signIn(Context context, String loginId, String password) throws Exception {
        Member member = TDApiHandler.userRegister(context, loginId, password).member;
        TDPreference.saveLoginId(context, loginId);
        TDPreference.saveToken(context, member.token);
        TDPreference.saveUserVIP(context, member.userVIP);
        TDPreference.saveAccountId(context, member.accountId);
        TDPreference.saveNickname(context, member.userName);
        TDPreference.saveSexual(context, member.userSexual);
        TDPreference.saveBirthday(context, member.userBirthday);
        TDPreference.saveLocation(context, member.userLocation);
        TDPreference.saveUpdateDate(context, member.userUpdateDate);
    }

    /** The message of the alert dialog shown last. */
    public static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Runs steps with the server out of reach: every request goes through a proxy that refuses
     * connections, and each request's address is first handed to seen.
     */
    public static void unreachable(Consumer<URI> seen, Runnable steps) throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector original = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                seen.accept(uri);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(original);
        }
    }
}
