/*
 * Shows a text label counting down the seconds left in an ad slot. startCountdown makes the view
 * visible and starts a timer that, after a one-second delay and then every second, posts to the
 * main thread a text update and raises the view above its siblings. The text is the slot's total
 * duration minus its playhead. stopCountdown cancels that timer and hides the view. Only the
 * two-argument constructor stores the slot and context that the timer reads.
 */
package com.garrobex.aolon.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garrobex.aolon.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

import tv.freewheel.ad.interfaces.ISlot;

public class FWCountdownView extends TextView{
    
    private Context context;
    private ISlot slot;
    private Timer countdownTimer;
    /**
     * Fallback prefix; the slot constructor replaces it with a string resource.
     */
    private String countdownTextPrefix = "Ad : ";
    
    public FWCountdownView(Context context) {
        super(context);
    }

    public FWCountdownView(Context context, ISlot slot) {
        super(context);
        this.slot = slot;
        this.context = context;
        this.countdownTextPrefix  = getResources().getString(R.string.ad_count_down_prefix);
        setText("");
        setTextColor(getResources().getColor(R.color.ad_count_down_text_color));
        setBackgroundResource(R.color.ad_count_down_background);
    }
    
    public void startCountdown(){
        setVisibility(View.VISIBLE);
        // stopCountdown cancels only the timer stored here, so each startCountdown should be
        // matched by a stopCountdown before the next start.
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask(){

            @Override
            public void run() {
                Handler handler = new Handler(context.getMainLooper());
                // The timer runs on a background thread, so the view is updated on the main thread
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        // The int cast truncates the remaining time, e.g. a total of 30 with a
                        // playhead of 12.7 leaves 17.3, shown after the prefix as 17.
                        setText(countdownTextPrefix + (int)(slot.getTotalDuration() - slot.getPlayheadTime()));
                        if (getParent() != null) {
                            // Done on every tick so the label stays above views added to the same
                            // parent after it.
                            getParent().bringChildToFront(FWCountdownView.this);
                        }
                        
                    }
                    
                });
            }
            
        }, 1000, 1000);
    }
    
    public void stopCountdown(){
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // INVISIBLE keeps the view's layout space; the view is hidden even when no timer was
        // running.
        setVisibility(View.INVISIBLE);
    }
}
