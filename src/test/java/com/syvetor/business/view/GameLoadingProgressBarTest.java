/*
 * Robolectric tests of GameLoadingProgressBar, timed by the main looper's clock. A bar is started,
 * the tips it logs are counted per two seconds, and the bar is stopped. The mask duration of a
 * following bar then shows what load time was saved. Hiding and showing the bar are expected to
 * pause and resume the ticker.
 */
package com.syvetor.business.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.syvetor.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syvetor.business.view") // the bar's clock is the looper's
public class GameLoadingProgressBarTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The bar as a host layout's inflation starts it. */
    private GameLoadingProgressBar startBar() {
        ShadowChoreographer.setPaused(true); // animation frames leave the clock alone
        GameLoadingProgressBar bar = new GameLoadingProgressBar(activity);
        activity.setContentView(bar);
        bar.onFinishInflate();
        return bar;
    }

    private static long maskDuration(View bar) {
        // getAnimation is null once the bar has stopped, so this helper must run while the mask
        // still animates.
        return bar.findViewById(R.id.progress_content_mask_v).getAnimation().getDuration();
    }

    /** The mask duration the next bar takes from the saved load time. */
    private long nextBarMaskDuration() {
        GameLoadingProgressBar next = startBar();
        long duration = maskDuration(next);
        // Stopped at once: as the short-load test shows, a run this brief leaves the saved time
        // unchanged for later bars.
        next.stopLoading();
        return duration;
    }

    /** Tips shown in the two seconds after the tick already posted has run: the ticker logs once a tip. */
    private static int tipsShownIn2s() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(500));
        // Ticks log under the empty tag, so counting those logs before and after four 500 ms steps
        // gives the number of tips shown.
        int before = ShadowLog.getLogsForTag("").size();
        for (int i = 0; i < 4; i++) {
            looper.idleFor(Duration.ofMillis(500));
        }
        return ShadowLog.getLogsForTag("").size() - before;
    }

    @Test
    public void loadsTicksStopsAndSavesLoadTime() {
        GameLoadingProgressBar bar = startBar();
        assertNotNull(bar.findViewById(R.id.progress_content_v).getAnimation());
        // 4 tips in 2 s means one tip every 500 ms.
        assertEquals(4, tipsShownIn2s());
        bar.stopLoading();
        assertNull(bar.findViewById(R.id.progress_content_v).getAnimation());
        assertNull(bar.findViewById(R.id.progress_content_mask_v).getAnimation());
        assertEquals(0, tipsShownIn2s());
        // The load lasted 2500 ms of looper time, 500 + 4 × 500 in the first count, and the next
        // bar's mask takes exactly that duration.
        assertEquals(2500, nextBarMaskDuration());
    }

    @Test
    public void shortLoadSavesNothingAndHidingPausesTicker() {
        GameLoadingProgressBar bar = startBar();
        long saved = maskDuration(bar);
        // 1.5 s counts as too short: the next bar's mask must match this one's, so nothing new was
        // saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        bar.stopLoading();
        assertEquals(saved, nextBarMaskDuration());

        GameLoadingProgressBar hidden = startBar();
        hidden.setVisibility(View.GONE);
        // Hiding is expected to drop the mask animation right away.
        assertNull(hidden.findViewById(R.id.progress_content_mask_v).getAnimation());
        hidden.setVisibility(View.VISIBLE); // shown again before the next tick: one ticker goes on
        assertNotNull(hidden.findViewById(R.id.progress_content_mask_v).getAnimation());
        // A count of 4 and not 8 shows that the hide and show left a single ticker running.
        assertEquals(4, tipsShownIn2s());
        hidden.setVisibility(View.GONE);
        // Hidden again, the bar logs no tips.
        assertEquals(0, tipsShownIn2s());
    }
}
