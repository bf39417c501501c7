/*
 * Turns the generic module events from the compatibility module into one typed callback per
 * outcome, which subclasses implement. onModuleEvent is final, so subclasses cannot change this
 * dispatch, and the payload of each event must match the casts done here.
 */
package com.welvelia.android.appmanager.module.listener;

import com.welvelia.android.appinit.model.MessagesHolder;
import com.welvelia.android.appinit.model.ParamsHolder;
import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.applicationmanager.task.AppManagerCompatibilityModule;

public abstract class ActionModuleListener
extends DefaultModuleListener
{
    
    public abstract void onConfigurationReceived(ParamsHolder params);
    
    public abstract void onMessagesReceived(MessagesHolder messages);
    
    public abstract void onDeviceBlackListed(String message);
    
    public abstract void onCommunicationCompleted(boolean isSuccess, boolean duringFirstLaunch);
    
    public abstract void onUpgradeStop();
    
    public abstract void onDeviceGreyListed(String message);
    
    public abstract void onBadTime();
    
    public abstract void onNewVersionMandatory(String message);
    
    public abstract void onNewVersionOptional(String message);
    
    public abstract void onUpgradeContinue();
    
    
    /**
     * Matches by reference identity against the shared EventName constants, so only those exact
     * instances are recognised. An event with the same text but a different instance, or any other
     * event, is silently ignored. Per the ModuleListener contract this may run on the fireEvent
     * timer thread.
     */
    @Override
    public final void onModuleEvent(final Module module, final EventName event, final Object... parametersValues) {
        if (event == AppManagerCompatibilityModule.communicationOkEvent) {
            // Index 0 must hold a Boolean telling whether this happens during the first launch; a
            // missing or null value throws instead of reaching the callback.
            onCommunicationCompleted(true, (Boolean) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.communicationKoEvent) {
            onCommunicationCompleted(false, (Boolean) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.configurationReceivedEvent) {
            onConfigurationReceived((ParamsHolder) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.messagesReceivedEvent) {
            onMessagesReceived((MessagesHolder) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.deviceBlackListEvent) {
            // These events carry the message String at index 0 and a Boolean at index 1; the cast
            // at index 1 throws if that second value is absent or not a Boolean.
            final boolean active = (Boolean) parametersValues[1];
            onDeviceBlackListed((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.deviceGreyListEvent) {
            onDeviceGreyListed((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.newVersionMandatoryEvent) {
            final boolean active = (Boolean) parametersValues[1];
            onNewVersionMandatory((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.newVersionOptionalEvent) {
            final boolean active = (Boolean) parametersValues[1];
            onNewVersionOptional((String) parametersValues[0]);
        } else if (event == AppManagerCompatibilityModule.upgradeContinueEvent) {
            onUpgradeContinue();
        } else if (event == AppManagerCompatibilityModule.upgradeStopEvent) {
            onUpgradeStop();
        } else if (event == AppManagerCompatibilityModule.badTimeEvent) {
            onBadTime();
        }
    }
    
}
