package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatDisplayEnum;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.app.place.LoginPlace;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.evo.client.pages.login.LogoutEvent;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStat;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.google.gwt.core.client.Callback;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Dashboard Update Agent
 *
 * polls the server periodically and gets
 * Updates of the viewable items via a callback.
 */



public class DashboardUpdateAgent {

    static Timer updateTimer;


    static Map<String, Callback<UpdateResult, Throwable>>
            callbackMap = new HashMap<String, Callback<UpdateResult, Throwable>>();

    static ArrayList<Updateable> UpdateList = new ArrayList<Updateable>();




    // remove entry from updateList
    private static void remove(DashletBaseRefresh r) {
        for (int i=0; i<UpdateList.size(); i++) {
            if (UpdateList.get(i).desc == r) {
                UpdateList.remove(i);
                return;
            }
        }

    }

    // add entry to updateList, or replace the getter of an existing one
    private static void add(Updateable u) {
        for (int i=0; i<UpdateList.size(); i++) {
            if (UpdateList.get(i).desc == u.desc) {
                UpdateList.get(i).getter = u.getter;
                return;
            }
        }
        UpdateList.add(u);
    }



    public static boolean isDashboardVisible(App app) {

        try{
            return (app.getWhere() instanceof DashboardPlace);
        } catch(Throwable t) {
            return false;
        }
    }







    public static void registerUpdateTimer(final App app) {
        if (updateTimer == null) {
            updateTimer = new Timer() {

                @Override
                public void run() {
                    doUpdate(app);
                }
            };
        }

        updateTimer.scheduleRepeating(EvoDefaults.DASHBOARD_POLL_PERIOD_MS);
    }




    private static void updateTimes() {
        // update timer in updateables
        for (int i=0; i<UpdateList.size(); i++) {
            UpdateList.get(i).time += (EvoDefaults.DASHBOARD_POLL_PERIOD_MS/1000);
        }
    }



    /**
     *  the real work
     *  called via interval timer
     */
    public static void doUpdate(final App app) {


        // todo consider forcing an update of the entire dashboard when user session times out

        // check if user is logged in... if not, don't bother calling the server!
        if (app.getWhere() instanceof LoginPlace) {
            return;
        }

        updateTimes();


        // assemble all the parmaeters for the update
        Map<String, UpdateParams> updateParamsMap = new HashMap<String, UpdateParams>();



        // check for updates to be made
        for (int i=0; i<UpdateList.size(); i++) {
            Updateable u = UpdateList.get(i);

            // see if we can update this one
            if (u.time>=u.desc.getRefreshTime()) {

                u.time = 0;  // reset the timer
                UpdateParams updateParams = u.getter.call(null);

                // only update if dashboard is visible or dashlet is collecting data
                if (isDashboardVisible(app)) {
                    updateParamsMap.put(u.desc.getRecFileName(), updateParams);
                }
                else if (u.desc.isCollectingData()) {
                    updateParamsMap.put(u.desc.getRecFileName(), updateParams);
                }
            }
        }

        // if none to update, no point in contacting server!
        if (!updateParamsMap.isEmpty()) {

            RPC.GENERAL_SERVICE.updateDashBoard(app.getBrowserInfo().getDeviceType(), updateParamsMap, new AsyncCallback<Map<String, UpdateResult>>() {
                @Override
                public void onSuccess(Map<String, UpdateResult> result) {

                    for (Map.Entry<String, UpdateResult> entry : result.entrySet()) {

                        // gotta look for special case of rolling stats, which are always collectin data
                        boolean rollStat = false;
                        if ((entry.getValue() instanceof UpdateResultStat) &&
                                ((UpdateResultStat) entry.getValue()).getDisplay().equals(DashletStatDisplayEnum.ROLL)) {
                            rollStat = true;
                        }


                        // display results if the dasboard is visible, or if we got a message back, or this is a rolling stat
                        if (isDashboardVisible(app) || entry.getValue() instanceof UpdateResultMessages || rollStat)
                            callbackMap.get(entry.getKey()).onSuccess(entry.getValue());
                    }
                }

                @Override
                public void onFailure(Throwable caught) {

                    if (caught instanceof SessionException) {

                        // todo debug cleanup this section and return if not logged in!
                        Evo.logSessionException("DashboardUpdateAgent.doUpdate()", (SessionException) caught, App.getInstance().getWhere());

                        app.getEventBus().fireEvent(new LogoutEvent(app.getSession()));

                        return;
                    }

                    // alert everybody who is registered to error handling
                    for (Map.Entry<String, Callback<UpdateResult, Throwable>> entry : callbackMap.entrySet()) {
                        callbackMap.get(entry.getKey()).onFailure(caught);
                    }
                    Debug.console(caught.getLocalizedMessage());
                }
            });
        }
    }



    /**
     * UPdate now
     *
     * this runs an immediate update for a particular item
     * Used for things such as when the configuration dialog runs
     *
     * @param dashletDesc
     */
    public static void updateNow(final App app, DashletBaseRefresh dashletDesc) {

        // get the params
        Map<String, UpdateParams> updateParamsMap = new HashMap<String, UpdateParams>();
        for (int i=0; i<UpdateList.size(); i++) {
            Updateable u = UpdateList.get(i);

            // see if we can update this one
            if (u.desc == dashletDesc) {
                u.time = 0;  // reset the timer
                UpdateParams updateParams = u.getter.call(null);
                updateParamsMap.put(u.desc.getRecFileName(), updateParams);
                break;
            }
        }


        // call the server
        if (updateParamsMap.size()==1) {
            RPC.GENERAL_SERVICE.updateDashBoard(app.getBrowserInfo().getDeviceType(), updateParamsMap, new AsyncCallback<Map<String, UpdateResult>>() {
                @Override
                public void onSuccess(Map<String, UpdateResult> result) {

                    // feed it all to the callback
                    for (Map.Entry<String, UpdateResult> entry : result.entrySet()) {
                        callbackMap.get(entry.getKey()).onSuccess(entry.getValue());
                    }
                }

                @Override
                public void onFailure(Throwable caught) {

                    if (caught instanceof SessionException) {

                        // todo debug cleanup this section and return if not logged in!
                        Evo.logSessionException("DashboardUpdateAgent.updateNow()", (SessionException) caught, App.getInstance().getWhere());

                        app.getEventBus().fireEvent(new LogoutEvent(app.getSession()));

                        return;
                    }

                    // alert everybody who is registered to error handling
                    for (Map.Entry<String, Callback<UpdateResult, Throwable>> entry : callbackMap.entrySet()) {
                        callbackMap.get(entry.getKey()).onFailure(caught);
                    }
                    Debug.console(caught.getLocalizedMessage());
                }
            });
        }
        else {
            Debug.console("something went wrong in updateNow, updateParamsMap.size() is" + updateParamsMap.size());
        }

    }



    /**
     * register new descriptor with Update Agent
     * @param dashletDesc   - dashlet descriptor
     * @param updateParamGetter   - a pointer to method to call to get the Update Params
     * @param callback           - receives the update results
     */
    public static void register(
                                DashletBaseRefresh dashletDesc,
                                Callable<Void, UpdateParams> updateParamGetter,
                                Callback<UpdateResult, Throwable> callback) {

        // store list of callers and callbacks so we can parcel things out later
        Updateable u = new Updateable(dashletDesc,updateParamGetter);

        add(u);
        callbackMap.put(dashletDesc.getRecFileName(), callback);
    }





    /**
     * UNregister descriptor
     * @param dashletDesc
     */
    public static void deRegister(DashletBaseRefresh dashletDesc) {
        remove(dashletDesc);
        callbackMap.remove(dashletDesc.getRecFileName());
    }




    /**
     * clear state of the update agent
     */
    public static void clear() {
        if (updateTimer != null)
            updateTimer.cancel();
        callbackMap.clear();
        UpdateList.clear();
    }

}
