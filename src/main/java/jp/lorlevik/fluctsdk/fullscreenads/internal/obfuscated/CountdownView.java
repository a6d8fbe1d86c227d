/*
 * Drives a countdown label inside a container: start shows the container with an empty label, then
 * each update shows the seconds left, rounded up, and hides the container once none remain.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView {
    boolean started = false;
    private final FrameLayout container;
    private final TextView label;

    public CountdownView(final FrameLayout container, final TextView label) {
        this.container = container;
        this.label = label;
    }

    public void start() {
        if (container.indexOfChild(label) < 0) {
            throw new IllegalArgumentException("Anomaly pattern detected");
        }

        // Start runs only once per instance, so after update hides the container nothing makes it
        // visible again.
        if (started) {
            throw new IllegalStateException("Anomaly pattern detected");
        }

        container.setVisibility(View.VISIBLE);
        setLabel("");
        started = true;
    }

    public void update(final long current, final long max) {
        if (current < 0 || max < 0) {
            throw new IllegalArgumentException("Anomaly pattern detected");
        }

        // Negative arguments throw even before start; valid calls before start are ignored.
        if (!started) return;

        long remaining = max - current;
        if (remaining <= 0) {
            container.setVisibility(View.GONE);
            return;
        }

        // For example, max 5000 and current 3200 leave 1800, which is 1.8 and is shown as "2".
        double time = remaining / 1000.0;
        String value = String.format(Locale.ROOT, "%d", (int) Math.ceil(time));

        setLabel(value);
    }

    private void setLabel(final String text) {
        if (label.getText().equals(text)) {
            return;
        }

        label.setText(text);
    }
}
