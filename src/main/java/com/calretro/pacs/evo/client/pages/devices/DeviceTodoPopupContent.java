/*
 * Confirmation popup listing up to four follow-up tasks after a device edit, each as a checkbox
 * row. loadCompleted shows only the rows whose task is in the given set, presets them from each
 * task's default, and installs a confirm handler. On confirm the checked tasks are collected and,
 * if there are any, sent to the server in one call. Failures are reported through the notification
 * manager, while success does nothing further.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashSet;
import java.util.Set;

public class DeviceTodoPopupContent extends BasePopup {
	
    @Override
    public String getTitleText() {
        return Messages.INSTANCE.GENERIC_CONFIRM_POST_EDITING_TASK();
    }
    
    /**
     * One checkbox per supported task, each paired with a labeled row below; the pair for a task
     * is always passed together to initTodo.
     */
    private BoolWidget dicomRestartBw = new BoolWidget();
    private BoolWidget taskdRestartBw = new BoolWidget();
    private BoolWidget multihubCleanupBw = new BoolWidget();
    private BoolWidget replicaRestartBw = new BoolWidget();
    
    private KeyValuePair dicomRestartKvp;
    private KeyValuePair taskdRestartKvp;
    private KeyValuePair multihubCleanupKvp;
    private KeyValuePair replicaRestartKvp;
    
    private Group groupWidgets = new Group();
    
    public DeviceTodoPopupContent() {
        Form form = new Form();
        form.add(this.groupWidgets);
        dicomRestartKvp = new KeyValuePair(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_RESTART_SERVER(), dicomRestartBw);
        taskdRestartKvp = new KeyValuePair(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_RESTART_TASK_MANAGER(), taskdRestartBw);
        multihubCleanupKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MULTIHUB_START_NOW(), multihubCleanupBw);
        replicaRestartKvp = new KeyValuePair(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_RESTART_REPLICATOR(), replicaRestartBw);
        groupWidgets.add(dicomRestartKvp);
        groupWidgets.add(taskdRestartKvp);
        groupWidgets.add(multihubCleanupKvp);
        groupWidgets.add(replicaRestartKvp);
        form.setStyleName("ConfirmForm");
        add(form);
    }


    @Override
    public void init() {
       
    }
    public void resetToLoading() {
        loadCompleted = false;
    }
    
    /**
     * Tasks in the set get a visible, editable row preset to the task's default. Absent tasks are
     * hidden, made read-only and forced to false, so getConfirmedTodo never returns a task that
     * was not offered.
     */
    void initTodo(Set<ToDo> tl, ToDo todo, BoolWidget bw, KeyValuePair kvp) {
        if(tl.contains(todo)) {
            kvp.setVisible(true);
            bw.setReadOnly(false);
            bw.setValue(todo.isDefaultOn());
        }
        else {
            kvp.setVisible(false);
            bw.setReadOnly(true);
            bw.setValue(false);
        }        
    }
    public void loadCompleted(Set<ToDo> todoList) {
        this.getConfirmButtonParams().handler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                Set<ToDo> confirmed = getConfirmedTodo();
                // An empty selection, for instance when every row was unchecked, sends no request.
                if(!confirmed.isEmpty()) {
                    RPC.GENERAL_SERVICE.handleConfirmedTodos(confirmed, new AsyncCallback<Void>(){
                        @Override
                        public void onSuccess(Void result) {
                        }
                        @Override
                        public void onFailure(Throwable caught) {
                            NotificationManager.exception(caught);
                        }
                    });
                }
            }
        };

        // Rows are set after the handler is installed; the handler reads checkbox values only at
        // click time, so this order does not change what gets sent.
        initTodo(todoList, ToDo.STORESCPRESTART, dicomRestartBw, dicomRestartKvp);
        initTodo(todoList, ToDo.TASKDRESTART, taskdRestartBw, taskdRestartKvp);
        initTodo(todoList, ToDo.MULTIHUBCLEANUP, multihubCleanupBw, multihubCleanupKvp);
        initTodo(todoList, ToDo.REPLICARESTART, replicaRestartBw, replicaRestartKvp);
        
        callbackSuccess(true);
        this.confirmButton.setEnabled(true);
    }
    
    /**
     * Builds a fresh set from the checked boxes; for example, with only the task manager and
     * replicator rows checked it returns TASKDRESTART and REPLICARESTART.
     */
    public Set<ToDo> getConfirmedTodo() {
        HashSet<ToDo> ret = new HashSet<ToDo>();
        if(this.taskdRestartBw != null && this.taskdRestartBw.getValue())
            ret.add(ToDo.TASKDRESTART);
        if(this.dicomRestartBw != null && this.dicomRestartBw.getValue())
            ret.add(ToDo.STORESCPRESTART);
        if(this.multihubCleanupBw != null && this.multihubCleanupBw.getValue())
            ret.add(ToDo.MULTIHUBCLEANUP);
        if(this.replicaRestartBw != null && this.replicaRestartBw.getValue())
            ret.add(ToDo.REPLICARESTART);
        return ret;
    }
}
