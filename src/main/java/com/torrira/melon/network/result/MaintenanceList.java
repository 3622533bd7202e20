/*
 * Holds the current maintenance state read from JSON: a boolean flag, an int next-check value, a
 * title and a text. Gson binds each one to its snake_case key through @SerializedName, while the
 * Java fields use camelCase.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class MaintenanceList {

    /**
     * If the key is missing, Gson leaves this false, which reads the same as an explicit false.
     */
    @SerializedName(value = "maintenance")
    public boolean maintenance;

    /**
     * Gson requires an integer in int range here; a fraction or non-numeric text fails the parse,
     * and a missing key reads as 0.
     */
    @SerializedName(value = "maintenance_next_check")
    public int maintenanceNextCheck;

    @SerializedName(value = "maintenance_title")
    public String maintenanceTitle;

    @SerializedName(value = "maintenance_text")
    public String maintenanceText;

    public MaintenanceList(boolean _maintenance, int _maintenanceNextCheck, String _maintenanceTitle, String _maintenanceText) {
        maintenance = _maintenance;
        maintenanceNextCheck = _maintenanceNextCheck;
        maintenanceTitle = _maintenanceTitle;
        maintenanceText = _maintenanceText;
    }

    public boolean getMaintenance() {
        return maintenance;
    }
    public void setMaintenance(boolean _maintenance) {
        maintenance = _maintenance;
    }

    public int getMaintenanceNextCheck() {
        return maintenanceNextCheck;
    }
    public void setMaintenanceNextCheck(int _maintenanceNextCheck) {
        maintenanceNextCheck = _maintenanceNextCheck;
    }

    public String getMaintenanceTitle() {
        return maintenanceTitle;
    }
    public void setMaintenanceTitle(String _maintenanceTitle) {
        maintenanceTitle = _maintenanceTitle;
    }

    public String getMaintenanceText() {
        return maintenanceText;
    }
    public void setMaintenanceText(String _maintenanceText) {
        maintenanceText = _maintenanceText;
    }
}
