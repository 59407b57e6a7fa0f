package com.norroro.egorealestate.workers;

import android.app.Activity;
import android.content.Context;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Employee;
import com.norroro.egorealestate.classes.WSCallResult;

import java.util.ArrayList;

/**
 * <p>
 * Class designed to get application information from Web Service (employees)
 * </p>
 */

public class ApplicationInfoWorker implements WSAccessWorker.OnWSAccessListener {

    /** Listener */
    OnApplicationInfoListener _listener = null;

    // private members
    private Context _context = null;
    private TheApplication _theApp = null;
    private WSAccessWorker _wsWorker = null;

    // events handling interfaces and private variables

    /**
     * OnApplicationInfoListener
     *
     * Defines methods called back when application information is received or fails.
     */
    public interface OnApplicationInfoListener {
        /**
         * Called when an error occurs while consulting application information
         *
         * @param errorCode Code of error
         */
        void onApplicationInfoFailed(AppErrorCode errorCode);

        /**
         * Returns an ArrayList of employees who works for a customer (used on contact creation or editing)
         *
         * @param employees ArrayList of employees
         */
        void onApplicationInfoGotEmployees(ArrayList<Employee> employees);
    }

    /**
     * Method to send interface to listen for events
     *
     * @param listener reference to object who listen events in its callback methods
     * @param context context used by the Web Service worker
     */
    public void setListener(Activity listener, Context context) {
        // If the activity does not implement OnApplicationInfoListener, the ClassCastException is
        // rethrown with the activity named in the message. A failing cast of getApplication() to
        // TheApplication is rethrown with that same message.
        try {
            _listener = (OnApplicationInfoListener)listener;
            _context = context;
            _theApp = (TheApplication)listener.getApplication();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(listener.toString()+" must implement OnApplicationInfoListener");
        }
    }

    /**
     * Method used to get employees for a real estate (used on contact creation or edition)
     */
    public void getEmployees() {
        checkWSWorker();
        _wsWorker.callGetEmployees();
    }

    /**
     * The WSAccessWorker is created once and reused. It captures _context and _theApp as they are
     * at that moment, so setListener must run before the first getEmployees call, and later
     * setListener calls do not reach an existing worker.
     */
    private void checkWSWorker() {
        if(_wsWorker == null) {
            _wsWorker = new WSAccessWorker();
            _wsWorker.setListener(this, _context, _theApp);
        }
    }

    //region Helper methods
    /**
     * Informs about an error while trying any access to Web Service
     *
     * @param error Error to inform
     */
    private void informFail(AppErrorCode error) {
        // With no listener set, the failure is dropped without notice.
        if(_listener != null)
            _listener.onApplicationInfoFailed(error);
    }
    //endregion

    //region WSAccessWorker.OnWSAccessListener interface
    @Override
    public void onWSAccessCallComplete(String method, WSCallResult result) {
        // A null result, a missing resultArray or any non-success code all become the generic
        // errorCodeError, and the code the web service returned is lost.
        if (result == null || result.resultArray == null || result.error != AppErrorCode.errorCodeSuccess.getValue()) {
            informFail(AppErrorCode.errorCodeError);
        }
        else {
            // Only "GetEmployees" results are handled. A successful result for any other method
            // produces no callback at all.
            if (method.equals("GetEmployees")) {
                ArrayList<Employee> results = new ArrayList<>();
                for (int i = 0; i < result.resultArray.length(); i++) {
                    // A row that throws while parsing, or that initFromJson rejects, is skipped.
                    // The list handed on can therefore be shorter than the array, or empty, and
                    // the callback still fires.
                    try {
                        Employee newEmployee = new Employee();
                        if (newEmployee.initFromJson(result.resultArray.getJSONObject(i)))
                            results.add(newEmployee);
                    } catch (Exception e) {
                    }
                }
                if(_listener != null)
                    _listener.onApplicationInfoGotEmployees(results);
            }
        }
    }

    @Override
    public void onWSAccessCallFailed(String method, AppErrorCode error) {
        // Transport failures pass their own error code through unchanged, unlike the result checks
        // above.
        informFail(error);
    }
    //endregion
}
