package com.welvelia.android.appmanager.module.listener;

import com.welvelia.android.appinit.model.MessagesHolder;
import com.welvelia.android.appinit.model.ParamsHolder;
import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.applicationmanager.task.AppManagerCompatibilityModule;

public abstract class ActionModuleListener
extends DefaultModuleListener
{
    
    public abstract void onInfoLoaded(ParamsHolder params);
    
    public abstract void onDetailLoaded(MessagesHolder messages);
    
    public abstract void onMessage(String message);
    
    public abstract void onFlagsChanged(boolean alarmMsg, boolean confirmationScreen);
    
    public abstract void onRefresh();
    
    public abstract void onErrorMessage(String message);
    
    public abstract void onStop();
    
    public abstract void onWarning(String message);
    
    public abstract void onNotice(String message);
    
    public abstract void onDone();
    
    
    @Override
    public final void onModuleEvent(final Module module, final EventName event, final Object... parametersValues) {
        // Events are matched by identity, so only the shared constant instances match. Payload
        // casts assume the first parameter has the expected type, and a missing element throws.
        if (event == AppManagerCompatibilityModule.communicationOkEvent) {
            onFlagsChanged(true, (Boolean) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.communicationKoEvent) {
            onFlagsChanged(false, (Boolean) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.configurationReceivedEvent) {
            onInfoLoaded((ParamsHolder) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.messagesReceivedEvent) {
            onDetailLoaded((MessagesHolder) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.deviceBlackListEvent) {
            // The second boolean is read, and so must be present, but it is not used.
            final boolean tvPorteur = (Boolean) parametersValues[1];
            onMessage((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.deviceGreyListEvent) {
            onErrorMessage((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.newVersionMandatoryEvent) {
            final boolean tvPorteur = (Boolean) parametersValues[1];
            onWarning((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.newVersionOptionalEvent) {
            final boolean tvPorteur = (Boolean) parametersValues[1];
            onNotice((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.upgradeContinueEvent) {
            onDone();
        } else if (event == AppManagerCompatibilityModule.upgradeStopEvent) {
            onRefresh();
        } else if (event == AppManagerCompatibilityModule.badTimeEvent) {
            onStop();
        }
    }
    
}
