package com.welvelia.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welvelia.android.compat.SdkVersion;

/**
 * The CallAudioController does the audio routing for voice calls.
 * <p>This class's role is complementary to {@link AudioManager} routing calls.
 * <p>This class does NOT handle sound calls (i.e. ring tone, notifications etc).
 */
public class CallAudioController {

    /** Tag for call audio. */
    static final String prefix = "";
    /**
     * Current SDK level.
     */
    public static final int sdkLevel = SdkVersion.getSdkInt();
    /** True on SDK level 4 or later. */
    public static final boolean isApi4OrLater = sdkLevel >= 4;
    /** True on SDK level 5 or later. */
    public static final boolean isApi5OrLater = sdkLevel >= 5;

    private final AudioManager audioManager;
    private final TelephonyManager telephonyManager;

    CallStateListener callStateListener;

    /**
     * Create a CallAudioController instance.
     */
    public CallAudioController(final Context context){        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        callStateListener = new CallStateListener();
        // Listening starts in the constructor, so each instance must be released to unregister the
        // listener.
        startListening();
    }

    public static String callStateName(int state) {        
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE : return "CALL_STATE_IDLE";
            case TelephonyManager.CALL_STATE_RINGING : return "CALL_STATE_RINGING";
            case TelephonyManager.CALL_STATE_OFFHOOK : return "CALL_STATE_OFFHOOK";
            // Unknown states are shown as their number.
            default: return String.valueOf(state);
        }
    }
    
    /**
     * @return The audio stream of the current call as per the current API level. 
     * Either {@link AudioManager#STREAM_MUSIC} below API4, 
     * or {@link AudioManager#STREAM_VOICE_CALL} otherwise.
     */
    public static int getStreamType(){
        // Below SDK 4 call audio is treated as the music stream, and every volume method follows
        // the same split.
        return isApi4OrLater ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }
    
    /**
     * @return True if the current phone state is {@link TelephonyManager#CALL_STATE_IDLE}.
     */
    private boolean isCallIdle(){
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Clear any resources used by the call flow.
     */
    public void release(){
        stopListening();
    }

    /**
     * Start a voice call, requesting the current audio mode.
     * @param enablesSpeakerphone True to be routed to the speaker, false to the phone.
     */
    public boolean startCall(final boolean enablesSpeakerphone){
        boolean result = false;
        final AudioManager manager = audioManager;
        
        if (isApi5OrLater) {
            // The mode is only changed while no telephony call is active; otherwise false is
            // returned and nothing is touched.
            if(isCallIdle()){
                manager.setMode(AudioManager.MODE_IN_CALL);
                manager.setSpeakerphoneOn(enablesSpeakerphone);
                result = true;
            }
        }
        else if (isApi4OrLater) {
            if(isCallIdle()){
                // On SDK 4 the speaker is chosen by staying in MODE_NORMAL instead of calling
                // setSpeakerphoneOn.
                manager.setMode(enablesSpeakerphone? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
                result = true;
            }
        }
        else {
            // Below SDK 4 the legacy routing is used and the call state is not checked, so the
            // result is always true.
            AudioRouting.setRouting(manager, enablesSpeakerphone);
            result = true;
        }
        
        return result;
    }

    /**
     * Raise or lower the volume of the voice call stream.
     * @param increasesVolume True to increase, False to decrease.
     */
    public void adjustVolume(final boolean increasesVolume){
        final AudioManager manager = audioManager;

        if (isApi4OrLater) {
            manager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    (increasesVolume? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER),
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        else {
            // The argument order differs from adjustStreamVolume: the direction comes before the
            // stream type.
            manager.adjustSuggestedStreamVolume(
                    (increasesVolume? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER),
                    AudioManager.STREAM_MUSIC,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Restore the normal audio mode after a call.
     * @return False if the phone was not idle on API4 or later, true otherwise. 
     */
    public boolean endCall(){
        boolean result = false;
        final AudioManager manager = audioManager;

        if (isApi5OrLater) {
            if(isCallIdle()){                
                // The speakerphone is only switched off when this controller's in-call mode is
                // still active.
                if(manager.isSpeakerphoneOn() && manager.getMode() == AudioManager.MODE_IN_CALL) {
                    manager.setSpeakerphoneOn(false);
                }
                // The mode is reset to normal on each idle path whether or not the speaker was on.
                manager.setMode(AudioManager.MODE_NORMAL);
                result = true;
            }
        } else if (isApi4OrLater) {
            if(isCallIdle()){
                manager.setMode(AudioManager.MODE_NORMAL);
                result = true;
            }
        } else {
            // Below SDK 4 routing is restored to the speaker, the same value startCall uses for
            // speakerphone true.
            AudioRouting.setRouting(manager, true);
            result = true;
        }
        
        return result;
    }

    /**
     * @return The media/call volume index according to the current SDK level.
     */
    public int getVolume(){
        final AudioManager manager = audioManager;

        return isApi4OrLater ? manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                             : manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * @return The maximal media/call volume level according to the current SDK level.
     */
    public int getMaxVolume(){
        final AudioManager manager = audioManager;

        return isApi4OrLater ? manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                             : manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Start listening to call state changes.
     */
    void startListening(){
        // Registering the same listener again with LISTEN_NONE in stopListening is how it is
        // removed.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stop listening to call state changes.
     */
    void stopListening(){
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * If Speakerphone is on and its application is available, turn it off.
     */
    public void stopSpeakerphone(){
        // Below SDK 5 this does nothing, because setSpeakerphoneOn is only used from level 5.
        if (isApi5OrLater && audioManager.isSpeakerphoneOn()){
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Internal listener turning the Speakerphone off when a call rings or goes off hook.
     */
    final class CallStateListener extends PhoneStateListener {

        CallStateListener() {
            super();
        }

        @Override
        public final void onCallStateChanged(int state, String incomingNumber){
            // A real call ringing or going off hook turns the speaker off so the call does not
            // play through the loudspeaker.
            super.onCallStateChanged(state, incomingNumber);
            switch(state){
            case TelephonyManager.CALL_STATE_RINGING: // Ringing 
                stopSpeakerphone();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // In call
                stopSpeakerphone();
                break;
            }
        }
    }
}
