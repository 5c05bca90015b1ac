/*
 * Pairs a language's id and name from JSON with a selection flag that starts false; Gson still
 * maps an unannotated field by its own name, isSelected.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * UI state only, not read from JSON.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
