package com.ralvirex.nflscoreslive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import sites.SitesServer;

/** Test helpers: start the app from its launcher entry, wait for downloads, read the screen. */
public class Screen {

    /** Starts the sites' stand-in on a free port with the given data and points the proxy at it. */
    public static SitesServer sites(String dataFile) throws Exception {
        SitesServer server = new SitesServer(dataFile, 0);
        server.useAsProxy();
        return server;
    }

    /** Stops the stand-in once the downloads already started have ended, so none meets a closed port. */
    public static void stop(SitesServer sites) throws Exception {
        drain();
        sites.stop();
    }

    /** Waits until the downloads started so far have ended (the app runs them one at a time). */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /** Launches the activity the manifest's launcher entry names, as the launcher does. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /**
     * The pager's page at the position, as its adapter keeps it (ViewPager's smooth scroll never
     * ends under Robolectric, which draws nothing, so the scroll position can't tell).
     */
    public static Fragment page(Activity activity, int position) {
        return page((ViewPager) activity.findViewById(R.id.mPager), position);
    }

    private static Fragment page(ViewPager pager, int position) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Runs the main looper (and its frames) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** The text a user sees under the view: a line a text, a horizontal row's texts joined. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        append(view, sb);
        return sb.toString();
    }

    private static void append(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) sb.append(text).append('\n');
        } else if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            sb.append(html.replaceAll("</t[hd]>", " | ").replaceAll("</tr>", "\n").replaceAll("<[^>]*>", "")).append('\n');
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                append(list.getAdapter().getView(i, null, list), sb);
            }
        } else if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                append(((ViewGroup) view).getChildAt(i), row);
            }
            sb.append(row.toString().trim().replace("\n", " | ")).append('\n');
        } else if (view instanceof ViewPager) {
            // a pager shows only its current page
            ViewPager pager = (ViewPager) view;
            append(page(pager, pager.getCurrentItem()).getView(), sb);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                append(group.getChildAt(i), sb);
            }
        }
    }
}
