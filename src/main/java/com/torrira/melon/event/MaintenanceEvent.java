/*
 * Immutable event carrying whether maintenance is in effect and the text to show for it.
 */
package com.torrira.melon.event;

public class MaintenanceEvent {
    private boolean isMaintenance = false;

    private String textMaintenance;

    public MaintenanceEvent(boolean isMaintenance, String textMaintenance) {
        this.isMaintenance = isMaintenance;
        // The text is stored as given, and nothing here stops it from being null.
        this.textMaintenance = textMaintenance;
    }

    public boolean isMaintenance() {
        return isMaintenance;
    }

    public String getTextMaintenance() {
        return textMaintenance;
    }
}
