/*
 * Holds seven string fields and an active flag, built only through create() and overwritten in
 * place by copyFrom.
 */
package com.alberia.carboncalculator;

public final class StateSnapshot {
    public String path;
    public String url;
    public boolean active;
    public String extra;
    public String label;
    public String notes;
    public String tag;
    public String owner;

    /**
     * Every string starts empty rather than null, so fields of a fresh snapshot can be read before
     * any copy.
     */
    private StateSnapshot() {
        this.path = "";
        this.url = "";
        this.active = false;
        this.extra = "";
        this.label = "";
        this.notes = "";
        this.tag = "";
        this.owner = "";
    }

    public static StateSnapshot create() {
        return new StateSnapshot();
    }

    /**
     * Copies all eight fields from other into this object; a null other throws
     * NullPointerException.
     */
    public final void copyFrom(StateSnapshot other) {
        this.owner = other.owner;
        this.label = other.label;
        this.notes = other.notes;
        this.tag = other.tag;
        this.path = other.path;
        this.url = other.url;
        this.active = other.active;
        this.extra = other.extra;
    }
}
