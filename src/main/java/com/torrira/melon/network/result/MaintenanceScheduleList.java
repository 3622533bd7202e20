/*
 * Describes scheduled maintenance with the same four snake_case keys as MaintenanceList plus a
 * start date and an end date, all mapped by Gson onto public fields. The two classes share no base
 * type, so a change to a common key has to be made in both. Both dates are kept as the raw Strings
 * from the JSON, and nothing here parses them or checks that the end follows the start.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class MaintenanceScheduleList {

    @SerializedName(value = "maintenance")
    public boolean maintenance;

    @SerializedName(value = "maintenance_next_check")
    public int maintenanceNextCheck;

    @SerializedName(value = "maintenance_title")
    public String maintenanceTitle;

    @SerializedName(value = "maintenance_text")
    public String maintenanceText;

    /**
     * Null means the key was absent or null in the JSON; the text is not validated as a date.
     */
    @SerializedName(value = "maintenance_start_date")
    public String maintenanceStartDate;

    @SerializedName(value = "maintenance_end_date")
    public String maintenanceEndDate;

    /**
     * Takes six positional arguments in field order; the four trailing Strings can be swapped
     * without a compile error, for example by passing the end date where the start date belongs.
     */
    public MaintenanceScheduleList(boolean _maintenance, int _maintenanceNextCheck, String _maintenanceTitle, String _maintenanceText, String _maintenanceStartDate, String _maintenanceEndDate) {
        maintenance = _maintenance;
        maintenanceNextCheck = _maintenanceNextCheck;
        maintenanceTitle = _maintenanceTitle;
        maintenanceText = _maintenanceText;
        maintenanceStartDate = _maintenanceStartDate;
        maintenanceEndDate = _maintenanceEndDate;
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

    public String getMaintenanceStartDate() {
        return maintenanceStartDate;
    }
    public void setMaintenanceStartDate(String _maintenanceStartDate) {
        maintenanceStartDate = _maintenanceStartDate;
    }

    public String getMaintenanceEndDate() {
        return maintenanceEndDate;
    }
    public void setMaintenanceEndDate(String _maintenanceEndDate) {
        maintenanceEndDate = _maintenanceEndDate;
    }
}
