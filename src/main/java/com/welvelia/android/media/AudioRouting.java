package com.welvelia.android.media;

import android.media.AudioManager;

/**
 * Audio routing through the legacy setRouting API.
 */
public final class AudioRouting {
    /**
     * Set audio routing according to speakerphone activation.
     * @param enablesSpeakerphone True to be routed to the speaker, false to the phone.
     */
    public static void setRouting(final AudioManager manager, final boolean enablesSpeakerphone){
        // The mask covers both earpiece and speaker, so only those two routes are switched for
        // MODE_NORMAL.
        manager.setRouting(AudioManager.MODE_NORMAL,
                (enablesSpeakerphone? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE),
                AudioManager.ROUTE_EARPIECE | AudioManager.ROUTE_SPEAKER);
    }    
}
