package com.welvelia.android.appmanager.module;

/**
 * Compared by string value, so two instances with equal text compare as 0. A null value makes
 * compareTo throw.
 */
public final class EventName implements Comparable
{
    private String value;
    
    /**
     * Instanciation du nom d'un evenement.
     * @param pValue valeur
     */
    public EventName(final String pValue) {
        value = pValue;
    }
    
    /**
     * Recupere la valeur de l'evenement.
     * @return la valeur
     */
    protected final String getValue() {
        return this.value;
    }
    
    public final int compareTo(final Object o) {
        final EventName module  = (EventName) o;
        return this.value.compareTo(module.value);
    }
    
    public final String toString() {
        return value;
    }
}
