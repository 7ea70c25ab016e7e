package com.calrirel.android.model;

/**
 * One choice of a selectable list: a value, the label shown for it, a description and whether it
 * can be chosen.
 */
public class SelectableOption {
    private final String value;
    private final String label;
    private final String description;
    private final boolean enabled;

    public SelectableOption(String value, String label, String description, boolean enabled) {
        this.value = value;
        this.label = label;
        this.description = description;
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
