/*
 * Wraps the two maintenance blocks of a reply: Gson fills maintenanceList from the key
 * "maintenance" and maintenanceScheduleList from "sch_maintenance". If either key is absent, that
 * field stays null and its getter returns null.
 */
package com.torrira.melon.network.result;

import com.google.gson.annotations.SerializedName;

public class Maintenance {

    @SerializedName(value = "maintenance")
    public MaintenanceList maintenanceList;

    @SerializedName(value = "sch_maintenance")
    public MaintenanceScheduleList maintenanceScheduleList;

    public MaintenanceList getMaintenanceList() {
        return maintenanceList;
    }
    public void setMaintenanceList(MaintenanceList _maintenanceList) {
        maintenanceList = _maintenanceList;
    }

    public MaintenanceScheduleList getMaintenanceScheduleList() {
        return maintenanceScheduleList;
    }
    public void setMaintenanceScheduleList(MaintenanceScheduleList _maintenanceScheduleList) {
        maintenanceScheduleList = _maintenanceScheduleList;
    }
}
