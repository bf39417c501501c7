package com.welvelia.android.appmanager.module;

import java.util.EventListener;

/**
 * Receives module activation changes, per-module init results and the final end signal.
 */
public interface ModuleEventListener extends EventListener
{
    /**
     * Fonction permettant de signaler l'activation ou la désactivation d'un module
     * 
     * @param active etat du module
     */
    public void onStatusChanged(final boolean active);

    /**
     * Signale l'avancement de l'initialisation au démarrage d'un module applicatif.
     * 
     * @param percent le pourcentage d'avancement
     * @param idModule l'id du module
     * @param message informations complémentaires
     */
    public void onProgress(final int percent, final Module.ModuleId idModule, final String message);
    
    /**
     * Fonction appellée pour signaler la fin.
     */
    public void onFinished();
}
