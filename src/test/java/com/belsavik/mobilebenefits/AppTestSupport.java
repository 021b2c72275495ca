/*
 * Helpers for Robolectric tests that drive the app against a local service stub. They start the
 * stub once, open a HomeActivity at a link, type into and click views found by tag or text, read
 * dialog messages and collect shown text. Asynchronous work is awaited by idling the main looper
 * in a polling loop.
 */
package com.belsavik.mobilebenefits;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belsavik.mobilebenefits.activity.BaseActivity;
import com.belsavik.mobilebenefits.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belsavik.mobilebenefits.csn.R;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import benefitsstub.BenefitsServiceStub;

/**
 * Starts the service stand-in once, on the port of the app's setting, and waits for the app.
 */
public class AppTestSupport {
    /**
     * Shared by every test class in the JVM; startService is the only place that sets it.
     */
    public static BenefitsServiceStub service;

    public static synchronized BenefitsServiceStub startService() throws Exception {
        if (service == null) {
            // Takes the port from the app's service URL string so the app's requests reach the
            // stub; a URL without an explicit port gives -1.
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.setting_serviceurl)).getPort();
            service = BenefitsServiceStub.start(port, Paths.get("stubs/data"));
        }
        return service;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second deadline from now; the loop polls every ten milliseconds until it passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs pending main-thread tasks first, so callbacks posted by background work get a
            // chance to meet the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * A HomeActivity opened at the link, once its screen is shown.
     */
    public static HomeActivity open(String uri) throws InterruptedException {
        // Passes the link in the EXTRA_URI extra; setup() takes the activity through create, start
        // and resume before the wait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(BaseActivity.EXTRA_URI, uri);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> activity.getScreen() != null);
        return activity;
    }

    /**
     * Finds the EditText tagged with the item's content. A missing tag throws
     * NullPointerException, and a view that is not an EditText throws ClassCastException.
     */
    public static void type(View root, String content, String value) {
        ((EditText) root.findViewWithTag(content)).setText(value);
    }

    /**
     * Clicks the view below the root whose text, or whose first line, is the text given.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No view shows " + text);
        }
        view.performClick();
        // Idles the main looper so that work the click posts has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first match in child order, where a TextView matches
     * on its whole text. While the search unwinds, a clickable enclosing group replaces a match
     * that is not clickable, so the click lands on a row whose line holds the text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found.isClickable() || !view.isClickable() ? found : view;
                }
            }
        }
        return null;
    }

    /**
     * The message of the latest dialog, once one is showing.
     */
    public static String dialogMessage() throws InterruptedException {
        // Requires the latest dialog to be showing, not just to exist.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Every text in the view and below it, a line each.
     */
    public static String text(View view) {
        // A TextView ends the walk with its text and a newline. The children of groups are joined
        // depth-first, and any other view adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
