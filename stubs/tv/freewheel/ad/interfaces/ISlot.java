/*
 * Stand-in for the FreeWheel ad SDK (an ad service that is not rebuilt here). This is not the
 * real library: it holds only what this app's code calls.
 */
package tv.freewheel.ad.interfaces;

public interface ISlot {
    int getTimePositionClass();

    /** Seconds from the start of the content. */
    double getTimePosition();

    /** Seconds. */
    double getTotalDuration();

    /** Seconds played so far in this slot. */
    double getPlayheadTime();

    void play();

    void stop();
}
