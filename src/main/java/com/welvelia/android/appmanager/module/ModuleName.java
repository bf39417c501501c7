/*
 * Wraps a module name string so it can be sorted and printed by its value.
 */
package com.welvelia.android.appmanager.module;

public class ModuleName implements Comparable
{
    private String value;
    
    public ModuleName(final String moduleName) {
        this.value = moduleName;
    }
    
    /**
     * Getter value / value
     * @return value
     */
    public final String getValue() {
        return this.value;
    }
    
    /**
     * Compares values lexicographically; a non-ModuleName argument throws ClassCastException and a
     * null value throws NullPointerException.
     */
    public int compareTo(final Object o) {
        final ModuleName module  = (ModuleName) o;
        return this.value.compareTo(module.value);
    }

    @Override
    public String toString() {
        return value;
    }
}
