/*
 * Holds an employee record of id, name and security user id. It reads and writes the record as
 * JSON under fixed keys and orders employees by name.
 */
package com.norroro.egorealestate.classes;

import org.json.JSONObject;

public class Employee implements Comparable<Employee> {
    public int employeeId = 0;
    public String name = "";
    public int securityUserId = 0;

    private static final String kEmployeeEmployeeId = "EmployeeID";
    private static final String kEmployeeName = "Name";
    private static final String kEmployeeSecurityUserId = "SecurityUserID";

    public Employee() {

    }

    // JSON
    public boolean initFromJson(JSONObject jsonObj) {
        // A null jsonObj returns false. A type error returns false, keeping fields already read.
        boolean success = false;
        if (jsonObj != null) {
            try {
                if (!jsonObj.isNull(Employee.kEmployeeEmployeeId)) {
                    employeeId = jsonObj.getInt(Employee.kEmployeeEmployeeId);
                }
                if (!jsonObj.isNull(Employee.kEmployeeName)) {
                    name = jsonObj.getString(Employee.kEmployeeName);
                }
                if (!jsonObj.isNull(Employee.kEmployeeSecurityUserId)) {
                    securityUserId = jsonObj.getInt(Employee.kEmployeeSecurityUserId);
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }
    public JSONObject getAsJsonObject() {
        JSONObject result = new JSONObject();
        try {
            // Any non-zero id, negative ones included, is written; zero ids and an empty name are
            // left out.
            if (employeeId != 0) { result.put(Employee.kEmployeeEmployeeId, employeeId); }
            if (!name.isEmpty()) { result.put(Employee.kEmployeeName, name); }
            if (securityUserId != 0) { result.put(Employee.kEmployeeSecurityUserId, securityUserId); }
        } catch (Exception e) {}
        return result;
    }

    @Override
    public int compareTo(Employee o) {
        // Orders by String.compareTo on name, which is case-sensitive, so "B" sorts before "a". A
        // null argument compares as equal.
        if (o == null)
        {
            return 0;
        }
        else
        {
            return this.name.compareTo(o.name);
        }
    }
}
