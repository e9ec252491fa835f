/*
 * A loading bar that inflates a layout holding a content strip, a mask and a text label. When
 * inflation finishes it starts three things: an endlessly repeating slide of the strip, a one-shot
 * sweep of the mask lasting as long as the last stored load time, and a main-thread ticker that
 * changes the tip text every 500 ms. Hiding the view clears both animations and ends the ticker;
 * showing it again restarts them unless stopLoading has run. stopLoading stores in MMKV how long
 * the mask has been sweeping, so the next bar's sweep takes roughly as long as the real load did.
 */
package com.syvetor.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvetor.business.R;
import com.syvetor.business.utils.LogUtils;
import com.syvetor.business.utils.MainThreadPoster;
import com.syvetor.vipgift.StringDecoder;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameLoadingProgressBar extends FrameLayout {
    private String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    private TranslateAnimation fillAnimation;
    private TranslateAnimation slideAnimation;
    private View progressContentView;
    private View progressMaskView;
    private TextView loadingText;

    /**
     * Wall-clock time when the mask sweep began; saveLoadTime subtracts it, and a value of 0 means
     * the sweep never started.
     */
    private long startTime;

    /**
     * Mask sweep length of 10 000 ms, used when no load time has been stored.
     */
    private final long defaultDuration = 10 * 1000;

    private List<String> tips = new ArrayList<>();
    private int tipIndex = 0;

    private Runnable tickRunnable;
    /**
     * Controls the ticker's rescheduling: showNextTip reposts itself only while this is true, so
     * clearing it ends the cycle after the current tick.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set only by stopLoading; it stops onVisibilityChanged from restarting the animations once
     * loading is over.
     */
    private boolean loadingStopped;

    public GameLoadingProgressBar(Context context) {
        this(context, null);
    }

    public GameLoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLoadingProgressBar(Context context,
                                  AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startProgressAnimation();
        startMaskAnimation();
        startTicker();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.game_loading_progress_bar, this);
        progressContentView = view.findViewById(R.id.progress_content_v);
        progressMaskView = view.findViewById(R.id.progress_content_mask_v);
        loadingText = view.findViewById(R.id.loading_tv);

        tips.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        tips.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        tips.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        tips.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void startTicker() {
        // The runnable is created once and reused so that remove can find an instance already
        // queued and drop it, which keeps two tick chains from running side by side.
        if (tickRunnable == null) {
            tickRunnable = () -> showNextTip();
        }
        running.set(true);
        MainThreadPoster.remove(tickRunnable);
        MainThreadPoster.post(tickRunnable);
    }

    private void showNextTip() {
        // Wraps back to the first tip once the index passes the end; with the four tips added in
        // initViews, index 4 becomes 0.
        if (tipIndex > tips.size() - 1) {
            tipIndex = 0;
        }
        LogUtils.log(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}));
        loadingText.setText(tips.get(tipIndex));
        tipIndex++;
        if (running.get()) {
            MainThreadPoster.postDelayed(tickRunnable, 500);
        }
    }

    private void startProgressAnimation() {
        if (slideAnimation == null) {
            // Moves the strip horizontally from its own start to half its own width, with no
            // vertical motion, restarting every 2000 ms at a constant speed so it appears to flow.
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0);
            slideAnimation.setRepeatCount(Animation.INFINITE);
            slideAnimation.setInterpolator(new LinearInterpolator());
            slideAnimation.setRepeatMode(Animation.RESTART);
            slideAnimation.setDuration(2000);
        }
        progressContentView.startAnimation(slideAnimation);
    }


    private void startMaskAnimation() {
        if (fillAnimation == null) {
            // Shifts the mask by its full own width a single time, and fillAfter holds it at the
            // end, so the bar stays filled once the sweep completes.
            fillAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0);
            fillAnimation.setRepeatCount(0);
            fillAnimation.setFillAfter(true);
            fillAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // The stored duration is read only when the animation is first built; a value saved
            // later affects only a new bar.
            fillAnimation.setDuration(getSavedDuration());
        }
        progressMaskView.startAnimation(fillAnimation);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 界面隐藏，暂停进度动画
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            progressContentView.clearAnimation();
            progressMaskView.clearAnimation();
            markStopped();
        } else if (tickRunnable != null && !loadingStopped && !running.get() && isShown()) {
            // 界面重新显示，继续进度动画
            startProgressAnimation();
            // This reuses the existing sweep directly instead of calling startMaskAnimation, so
            // startTime keeps its first value and a later saved duration also counts the time the
            // view was hidden.
            progressMaskView.startAnimation(fillAnimation);
            startTicker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only ends the ticker chain; the animations stay as they are.
        markStopped();
    }

    public void stopLoading() {
        LogUtils.log(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}));
        loadingStopped = true;
        // Saving happens before the animations are cleared, so the value measures from the start
        // of the sweep up to this call.
        saveLoadTime();
        progressContentView.clearAnimation();
        progressMaskView.clearAnimation();
        markStopped();
    }

    private void markStopped() {
        running.set(false);
    }

    private void saveLoadTime() {
        long duration = System.currentTimeMillis() - startTime;
        // Short loads are discarded: a stop 1500 ms after the start leaves the stored value
        // unchanged, and so does a sweep that never started.
        if (duration < 2000 || startTime <= 0) {
            return;
        }
        MMKV mmkv = MMKV.defaultMMKV();
        if (mmkv != null) {
            LogUtils.log(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + duration);
            mmkv.putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), duration);
        }
    }

    // the last saved load time is used as the mask animation duration
    private long getSavedDuration() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Keeps the 10-second default when MMKV returns no instance or no value has been stored.
        long duration = defaultDuration;
        if (mmkv != null) {
            duration = mmkv.getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), defaultDuration);
            LogUtils.log(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + duration);
        }
        return duration;
    }
}
