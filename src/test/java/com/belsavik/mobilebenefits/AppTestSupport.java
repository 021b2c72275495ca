package com.belsavik.mobilebenefits;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belsavik.mobilebenefits.csn.R;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import benefitsstub.BenefitsServiceStub;

/**
 * Starts the service stand-in once, on the port of the app's setting, and waits for the app.
 */
public class AppTestSupport {
    public static BenefitsServiceStub service;

    public static synchronized BenefitsServiceStub startService() throws Exception {
        if (service == null) {
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.setting_serviceurl)).getPort();
            service = BenefitsServiceStub.start(port, Paths.get("stubs/data"));
        }
        return service;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
     * Every text in the view and below it, a line each.
     */
    public static String text(View view) {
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
