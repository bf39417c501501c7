package com.welvelia.android.applicationmanager.task;

/**
 * Classe contenant l'etat de la carte SIM
 *
 */
public final class SimCardState {

    /** Flag indiquant que le state est correct */
    public boolean valid = false;

    /** Flag indiquant une reinitialisation */
    public boolean reset = false;

    /** Flag complementaire positionne lors d'une reinitialisation */
    public boolean fakeSerial = false;

    /** Numero de serie */
    public String serial;

    @Override
    public final String toString() {
        // An empty string is returned whatever the fields hold.
        return "";
    }
}
