/*
 * Runs a messages dashlet that lists message threads, opens one thread to show its messages, and
 * sends new messages through an input panel and a target panel. fetchAll loads every thread
 * through MessagingClient and rebuilds threads and threadPanels. registerUser hooks the dashlet
 * into DashboardUpdateAgent, so later results flow through displayMessages and updateThreads,
 * which merge them into those same lists. updateDisplay redraws everything, using clickedThread to
 * choose between list view and single-thread view. Users with the support right can switch to
 * another user's messages (viewMode), which hides sending and stops read-state updates.
 * threadPanels stays null until the first fetch succeeds, so findMessageThread defers its request
 * until then.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.dashboard.MessagingClient;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.DashletEditor;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.EditorPanel;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.EditorPanelMessages;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessageInputPanel;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessageMsgPanel;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessageTargetPanel;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessageThreadPanel;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.UserSelectorPanel;
import com.calretro.pacs.evo.client.piros.PirosBox;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultMessages;
import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.ThreadData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * State is shared by all methods: clickedThread null means the thread list is shown, otherwise
 * only that thread's messages; lastMessageDate, expiration and history_length feed both full
 * fetches and periodic updates.
 */
public class DashletMessagesContent extends DashletContent {

    /**
     * Passes straight through to the target panel so it reloads its recipient choices.
     */
    void rerloadMsgRecipients() {
        targetPanel.reloadMsgRecipients();
    }

    /**
     * Before the first fetch completes, threadPanels is null, so the ids are stored in
     * threadTo/msgTo and true is returned; fetchAll's success handler then calls this again and
     * resets msgTo to -100. Otherwise the thread is opened with keepOpen true and the message is
     * scrolled into view; false means no loaded thread has that id.
     */
    boolean findMessageThread(int threadID,int msgID){
        if(threadPanels == null){
            threadTo = threadID;
            msgTo = msgID;
            return true;
        }
        for(int i  =0;  i< threadPanels.size(); i++){
            if(threadPanels.get(i).ThreadID() == threadID){
                threadClicked(threadPanels.get(i), true);
                scrollToMsg(msgID);
                return true;
            }
        }
        return false;
    }

    @Override
    public void configure(){
        Debug.console("MessagesConfig");
        PopupPanel pp = new PopupPanel();
        pp.getElement().setId("DashletEditorPopup");
        EditorPanel ep = DashletEditor.getEditor(app,this, DashletEditor.EditorPlace.DASHBOARD);
        // Only support users get the user selector, and the cast assumes the editor returned for
        // this dashlet is an EditorPanelMessages; any other type throws ClassCastException.
        if(app.getSession().getRights().hasSupportRight()){
            UserSelectorPanel userSelect = new UserSelectorPanel(app,this);
            ((EditorPanelMessages) ep).addUserSelectOption(userSelect);
        }
        ep.setStyleName("DashletEditorPanel");
        ep.setPopup(pp);
        pp.add(ep);
        // Popup takes the dashlet's absolute top-left corner and its current offset width, so it
        // covers the dashlet horizontally.
        pp.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop());
        pp.setWidth(getOffsetWidth() + "px");
        pp.setModal(true);
        pp.setGlassEnabled(true);
        pp.setGlassStyleName("Dashboard-PopupPanelGlass");
        // A z-index of 10000 keeps the popup above page elements that have a lower stacking value.
        pp.getElement().getStyle().setZIndex(10000);
        pp.show();
        settingsPopup = pp;
    }
    /**
     * Field order matters here: me, expiration and history_length must be set before fetchAll and
     * registerUser, because their requests and callbacks read them.
     */
    public DashletMessagesContent(App app, DashletMessages b){
        super(app, b);

        // userDisplay exists only for support users and starts hidden; switchUser shows it when
        // another user's messages are viewed.
        if(app.getSession().getRights().hasSupportRight()){
            userDisplay = new SelectedUserLabel(this,"");
            add(userDisplay);
            userDisplay.setVisible(false);
        }
        me = new UserGroupName(app.getSession().getUser().getUserId(), app.getSession().getUser().getFullName());
        messaging = new MessagingClient(RPC.MESSAGING_SERVICE);
        expiration = b.getExpiration();
        history_length = b.getHistoryLength();

        // basebase holds scrollPanel (plus the open thread's header panel in thread view);
        // scrollPanel wraps base, which holds either thread panels or message panels.
        scrollPanel = new ScrollPanel();
        base = new FlowPanel();
        basebase = new FlowPanel();
        bottomPanel = new MessageInputPanel(app,this);
        targetPanel = new MessageTargetPanel(app,this);

        scrollPanel.add(base);
        // The wait panel sits inside base, so the first updateDisplay after a successful fetch
        // removes it along with the rest of base's content.
        base.add(waitPanel);
        waitPanel.show();
        basebase.add(scrollPanel);
        add(basebase);
        add(targetPanel);
        add(bottomPanel);
        // pos stays 0, so basebase runs from the top down to 76px above the bottom; the
        // support-only userDisplay spans from the top to 38px above the bottom.
        int pos = 0;
        if(app.getSession().getRights().hasSupportRight()){
            setWidgetTopBottom(userDisplay, 0, Style.Unit.PX, 38, Style.Unit.PX);
            setWidgetLeftRight(userDisplay, 0, Style.Unit.PX, 0, Style.Unit.PX);
        }
        setWidgetTopBottom(basebase, pos, Style.Unit.PX, 76, Style.Unit.PX);
        setWidgetLeftRight(basebase, 0, Style.Unit.PX, 0, Style.Unit.PX);
        // targetPanel is 38px tall and sits 38px above the bottom, directly over the 38px
        // bottomPanel; together they fill the 76px left free below basebase.
        setWidgetBottomHeight(targetPanel, 38, Style.Unit.PX, 38, Style.Unit.PX);
        setWidgetLeftRight(targetPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
        setWidgetBottomHeight(bottomPanel, 0, Style.Unit.PX, 38, Style.Unit.PX);
        setWidgetLeftRight(bottomPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

        // scrollPanel fills basebase absolutely; updateDisplay later moves its top to 38px when a
        // thread is open, leaving room for that thread's header panel.
        scrollPanel.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
        scrollPanel.getElement().getStyle().setLeft(0, Style.Unit.PX);
        scrollPanel.getElement().getStyle().setRight(0, Style.Unit.PX);
        scrollPanel.getElement().getStyle().setBottom(0, Style.Unit.PX);
        scrollPanel.getElement().getStyle().setTop(0, Style.Unit.PX);
        scrollPanel.getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);


        // A provisional date exists before the first fetch returns; the fetch and update callbacks
        // replace it with the server-supplied time.
        lastMessageDate = new Date();
        fetchAll();
        // Stopping wheel events here keeps scrolling inside the dashlet from reaching handlers on
        // enclosing widgets.
        addDomHandler(new MouseWheelHandler(){

            @Override
            public void onMouseWheel(MouseWheelEvent event) {
                event.stopPropagation();
            }
        }, MouseWheelEvent.getType());
        registerUser();
        registerForTargetChange();
    }

    /**
     * Subscribes to five user/group change events through the PirosBox; only the two delete types
     * change anything, while add and edit events are merely logged.
     */
    private void registerForTargetChange(){
        PirosBox pb = app.getPirosBox();
        Set<EventType> events = new HashSet<>();
        events.add(EventType.ADD_USER);
        events.add(EventType.ADD_GROUP);
        events.add(EventType.DELETE_USER);
        events.add(EventType.DELETE_GROUP);
        events.add(EventType.EDIT_USER);
        pb.addEventHandler(events, new EventHandler<ModifyEntityEvent>(){

            @Override
            public void handleEvent(ModifyEntityEvent event) {
                EventType type = event.getType();
                Debug.console("user/group event, messaging target update required| userid:"+event.getUserId()+" modid:"+event.getModifiedEntityId()+" type:"+type);
                if(type == EventType.DELETE_USER)
                    deletedUser(event.getModifiedEntityId());
                if(type == EventType.DELETE_GROUP)
                    deletedGroup(event.getModifiedEntityId());
            }
        });
    }

    /**
     * Each thread panel is told about the removed user id so it can update its member list.
     */
    private void deletedUser(String id){
        for(MessageThreadPanel p : threadPanels){
            p.deletedMember(id);
        }
    }
    /**
     * Group ids get a "#" prefix, the same form used for groups as thread members (see the
     * everyone-group check in threadClicked).
     */
    private void deletedGroup(String id){
        for(MessageThreadPanel p : threadPanels){
            p.deletedMember("#"+id);
        }
    }


    /**
     * Compares the values cached here with the dashlet's saved settings. An expiration change
     * always refetches and picks up the new history length too. A history-length increase also
     * refetches, since the client lacks the older messages: for example 20 to 50 goes to the
     * server. A decrease, say 50 to 20, just trims each thread panel locally and redraws, with no
     * RPC.
     */
    public void checkForSaveChanges(){
        if(expiration != ((DashletMessages)getDashletBase()).getExpiration()) { //message expiration modified
            if(history_length != ((DashletMessages)getDashletBase()).getHistoryLength()) { //if they have different vaues, update that too
                history_length = ((DashletMessages)getDashletBase()).getHistoryLength();
            }
            expiration = ((DashletMessages)getDashletBase()).getExpiration();
            waitPanel.show();
            fetchAll();
        }else {
            if(history_length != ((DashletMessages)getDashletBase()).getHistoryLength()) { // message expiration not modified, but history_length is
                if(history_length < ((DashletMessages)getDashletBase()).getHistoryLength()) { //history length increased -> fetch all from server!
                    history_length = ((DashletMessages)getDashletBase()).getHistoryLength();
                    waitPanel.show();
                    fetchAll();
                }else{ //history length reduced -> only client needed
                    history_length = ((DashletMessages)getDashletBase()).getHistoryLength();
                    for(int i = 0; i < threadPanels.size(); i ++){
                        threadPanels.get(i).applyHistoryLength(history_length);
                    }
                    updateDisplay(); //aplied history length on messages

                }
            }
        }
    }

    /**
     * clickedThread is the open thread panel, or null in list view; threadPanels is null until
     * fetchAll first succeeds.
     */
    private MessageThreadPanel clickedThread = null;
    private List<MessageThreadPanel> threadPanels;
    /**
     * Any previously open panel is closed first. Clicking the open thread again closes it (targets
     * cleared) unless keepOpen is set, and input is re-enabled outside viewMode. A different
     * thread becomes the open one, its targets and input state are set, and its read state is sent
     * to the server. The display is always rebuilt at the end.
     */
    public void threadClicked(MessageThreadPanel thread, boolean keepOpen){
        if(clickedThread != null) {
            clickedThread.close();
        }
        if(clickedThread == thread){
            if(!keepOpen) {
                clickedThread = null;
                targetPanel.setTargets(null);
            }
            if(!viewMode)
                bottomPanel.setEnabled(true);
        }else{
            clickedThread = thread;
            // A newly opened thread that is new but not important lowers the header count by one;
            // new important threads leave the count unchanged here.
            if(thread.Thread().isNew(me) && !thread.Thread().isNewImportant(me))
                updateHeaderCaption(-1);
            // Broadcast threads can never be answered, so input is disabled and targets are left
            // untouched.
            if(thread.Thread().isBroadcast())
                bottomPanel.setEnabled(false);
            else {
                if(!viewMode)
                    targetPanel.setTargets(clickedThread.Thread().getMembers());
                // Non-admins also lose the input when the thread includes the everyone group,
                // whose id is written with the "#" group prefix.
                if(!app.getSession().getRights().hasAdminRight() && clickedThread.Thread().getMembers().contains(new UserGroupName("#"+ Group.EVERYONE_GROUP_ID, ""))){
                    bottomPanel.setEnabled(false);
                }
            }
            // The per-user copy is sent only when it has messages and viewMode is off, so viewing
            // another user never writes their thread state; failures go to the notification center
            // and success needs no action.
            UserMsgThread umt = thread.Thread().getCopy(me);
            if(!umt.getMessages().isEmpty() && !viewMode)
                RPC.MESSAGING_SERVICE.updateThread(umt, new AsyncCallback<Void>(){

                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                    }

                    @Override
                    public void onSuccess(Void result) {
                    }
                });
            thread.mark();
        }
        updateDisplay();
    }
    /**
     * Rebuilds the whole view from the lists. In list view every panel is added to base in
     * threadPanels order. In thread view, the panel whose thread equals the open one goes into
     * basebase as a header, and its message panels go into base. The scroll panel is then
     * re-added, shifted down 38px under the header, and scrolled to the bottom.
     */
    private void updateDisplay(){
        Debug.console("Messages dashlet updating");
        basebase.clear();
        scrollPanel.clear();
        base.clear();
        MessageThreadPanel s = null;
        for(int i=0; i<threadPanels.size(); i++){
            MessageThreadPanel tmp = threadPanels.get(i);
            if(clickedThread != null){
                if(tmp.Thread().equals(clickedThread.Thread())){
                    basebase.add(tmp);
                    s=tmp;
                    List<MessageMsgPanel> msgs = tmp.getMsgs();
                    for(int j=0;j<msgs.size();j++){
                        base.add(msgs.get(j));
                    }
                }
            }
            else {

                base.add(tmp);
            }
        }
        scrollPanel.add(base);
        if(clickedThread != null){
            scrollPanel.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
            scrollPanel.getElement().getStyle().setLeft(0, Style.Unit.PX);
            scrollPanel.getElement().getStyle().setRight(0, Style.Unit.PX);
            scrollPanel.getElement().getStyle().setBottom(0, Style.Unit.PX);
            scrollPanel.getElement().getStyle().setTop(38, Style.Unit.PX);
        }
        else {
            scrollPanel.getElement().getStyle().setTop(0, Style.Unit.PX);
        }
        basebase.add(scrollPanel);
        if(clickedThread != null){
            scrollPanel.scrollToBottom();
        }
    }
    /**
     * The scroll is deferred until after the current event finishes, so it runs once the freshly
     * added panels are in the layout.
     */
    private void ensureVisible(final MessageMsgPanel msg){
        Scheduler.get().scheduleDeferred(new Command(){

            @Override
            public void execute() {
                scrollPanel.ensureVisible(msg);
            }

        });
    }
    /**
     * Needs an open thread; a missing thread or an unknown message id is only logged, and nothing
     * scrolls.
     */
    private void scrollToMsg(int msgID){
        if(clickedThread == null){
            Debug.console("error: no open thread found");
            return;
        }
        List<MessageMsgPanel> msgs = clickedThread.getMsgs();
        MessageMsgPanel msg = null;
        for(int i = 0; i<msgs.size(); i++){
            if(msgs.get(i).msgID() == msgID) {
                msg = msgs.get(i);
                break;
            }
        }
        if(msg == null){
            Debug.console("error: no msg found with id:"+msgID);
            return;
        }
        ensureVisible(msg);
    }

    /**
     * Both counters receive the same delta and are clamped at zero; the last* fields remember what
     * the header last showed, so the header is only rewritten when a value changes.
     */
    private int headerWarningCount = 0;
    private int lastWarningCount = 0;
    private int headerImpWarningCount = 0;
    private int lastImpWarningCount = 0;
    /**
     * Example: with the count at 2, a call of -1 gives 1, which differs from the last shown 2, so
     * the header becomes "(1)" and true is returned. A call of 0 returns false, and a count of 0
     * gives an empty caption with the flag false.
     */
    public boolean updateHeaderCaption(int c){
        headerWarningCount+=c;
        if(headerWarningCount<0){
            Debug.console("ERROR in updateHeaderCaption! headerWarningCount is:"+headerWarningCount);
            headerWarningCount = 0;
        }
        headerImpWarningCount+=c;
        if(headerImpWarningCount<0){
            Debug.console("ERROR in updateHeaderCaption! headerImpWarningCount is:"+headerImpWarningCount);
            headerImpWarningCount = 0;
        }
        if(headerWarningCount == lastWarningCount && headerImpWarningCount == lastImpWarningCount)
            return false; //nothing to change
        lastWarningCount = headerWarningCount;
        lastImpWarningCount = headerImpWarningCount;

        String s = "";
        if(headerWarningCount > 0)
            s = "("+headerWarningCount+")";
        getParentWindow().modifyHeaderText(s, headerWarningCount > 0?true:false);
        if(!DashboardUpdateAgent.isDashboardVisible(app)){
        }
        return true;
    }
    /**
     * Only the first panel whose thread equals the given one is touched; it is marked unless it is
     * the open panel, and its message count is refreshed.
     */
    private void updateThreadPanel(UserMsgThread thread){
        for(int i=0; i<threadPanels.size(); i++){
            if(threadPanels.get(i).Thread().equals(thread)){
                if(threadPanels.get(i) != clickedThread)
                    threadPanels.get(i).mark();
                threadPanels.get(i).updateMsgCount();
                return;
            }
        }
    }
    private void moveUpThread(UserMsgThread thread){
        moveUpThread(thread, 0);
    }
    /**
     * Moves the matching panel to index pos in threadPanels (the threads list keeps its order) and
     * re-applies the current history length to it.
     */
    private void moveUpThread(UserMsgThread thread, int pos){
        for(int i=0; i<threadPanels.size(); i++){
            if(threadPanels.get(i).Thread().equals(thread)){
                MessageThreadPanel mtp = threadPanels.get(i);
                threadPanels.remove(mtp);
                threadPanels.add(pos, mtp);
                mtp.applyHistoryLength(history_length);
                return;
            }
        }
    }
    /**
     * Merges an update into the state. Each incoming thread is matched by equals against threads.
     * A match has its messages merged, is persisted when updateMsgs returns non-empty data outside
     * viewMode, and is collected in updated. Anything unmatched is new: it is recorded in tdata,
     * counted if new for me, and collected in news. Both lists are built by prepending, so they
     * are in reverse arrival order.
     */
    private void updateThreads(List<UserMsgThread> messages){
        Debug.console(messages.toString());
        List<UserMsgThread> updated = new ArrayList<UserMsgThread>();
        List<UserMsgThread> news = new ArrayList<UserMsgThread>();

        int cnt = 0;
        boolean found = false, needRefresh = false;;
        for(int i = 0; i < messages.size(); i++){
            UserMsgThread nthread = messages.get(i);
            found = false;
            for(int j = 0; j < threads.size(); j++){
                UserMsgThread sthread = threads.get(j);
                if(nthread.equals(sthread)){
                    if(nthread.isNew(me)){

                    }
                    boolean clicked = false;
                    if(clickedThread != null){
                        if(clickedThread.Thread().equals(sthread)) {
                            clicked = true;
                            //check if opened thread has new msgs
                            if(sthread.hasNewMsg(me, nthread))
                                needRefresh = true;
                        }
                    }
                    if(sthread.hasNewMsg(me, nthread))
                        DashboardPanel.notifyNewMessages(me, nthread);
                    UserMsgThread umt = sthread.updateMsgs(nthread.getMessages(), me, clicked);
                    if(umt != null && umt.getMessages().size() > 0 && !viewMode)
                        RPC.MESSAGING_SERVICE.updateThread(umt, new AsyncCallback<Void>(){

                            @Override
                            public void onFailure(Throwable caught) {
                                NotificationManager.exception(caught);
                            }

                            @Override
                            public void onSuccess(Void result) {
                            }
                        });
                    updated.add(0,sthread);
                    updateThreadPanel(sthread);
                    found = true;
                    break;
                }
            }
            // An unmatched incoming thread is treated as new; notification and the header count
            // apply only if it is new for me.
            if(!found){
                Debug.console("new thread found");
                if(!viewMode)
                    updateTData(nthread);
                Debug.console(tdata.debug());
                if(nthread.isNew(me)) {
                    cnt++;
                    DashboardPanel.notifyNewMessages(me, nthread);
                }
                news.add(0,nthread); //add to beginning
            }
        }
        // Updated threads move to the front, with important ones kept ahead. Example: updated [A
        // important, B, C important] moves A to 0 (imp_cnt 1), B to 1, then C to 1 (imp_cnt 2),
        // giving A, C, B.
        int imp_cnt = 0;
        for(int i = 0; i < updated.size(); i++){
            moveUpThread(updated.get(i), imp_cnt);
            if(updated.get(i).isNewImportant(me))
                imp_cnt++;
        }
        // New important threads are inserted at index 0; other new threads go right after all
        // important ones, at imp_cnt+n_imp_cnt. Each insertion adds a matching panel at the same
        // index.
        int n_imp_cnt = 0;
        for(int i = 0; i < news.size(); i++){
            if(news.get(i).isNewImportant(me)){
                threads.add(0,news.get(i));
                threadPanels.add(0,new MessageThreadPanel(news.get(i), this, me, app));
                n_imp_cnt++;
            }
            else {
                threads.add((imp_cnt+n_imp_cnt),news.get(i));
                threadPanels.add((imp_cnt+n_imp_cnt),new MessageThreadPanel(news.get(i), this, me, app));
            }
        }
        updateHeaderCaption(cnt);
        // When a thread is open and got nothing new, the redraw is skipped, so its messages are
        // not rebuilt and scrolled to the bottom.
        if(!needRefresh && clickedThread != null){
            Debug.console("Not refreshing display, as open thread doesn't contain new msg");
        }else{
            updateDisplay();
        }
    }
    /**
     * Registers each member id, with no display name, under the thread id in tdata; findThreadID
     * later looks threads up there by member list.
     */
    private void updateTData(UserMsgThread t){
        List<UserGroupName> l = t.getMembers();
        for(int i = 0; i<l.size(); i++){
            tdata.addMember(t.getThreadID(), new UserGroupName(l.get(i).id, null));
        }
    }
    /**
     * Called with the chosen targets. Any open thread is closed, and the current user is added
     * unless some target's members already contain them. Threads are searched for an exact member
     * match, and the hit is opened at the same index of threadPanels without marking it or sending
     * read state. The added user is then removed, so the caller's list ends as it came in.
     */
    public void tryFindThread(List<UserGroupName> targets){
        if(!viewMode)
            bottomPanel.setEnabled(true);
        if(clickedThread != null) {
            clickedThread.close();
            clickedThread = null;
            updateDisplay();
        }
        UserGroupName my = new UserGroupName(app.getSession().getUser().getUserId(),"");
        boolean contains = false;
        for(int i = 0; i<targets.size(); i++){
            if(targets.get(i).members.contains(my)){
                contains = true;
                break;
            }
        }
        if(!contains){
            targets.add(my);
        }
        for(int i = 0; i<threads.size(); i++){
            if(threads.get(i).equalsMembers(targets)){
                clickedThread = threadPanels.get(i);
                updateDisplay();
                break;
            }
        }
        targets.remove(my);
    }
    /**
     * Threads are identified here by id alone.
     */
    private boolean threadCheck(UserMsgThread a, int id){
        return a.getThreadID() == id;
    }
    /**
     * Merges only non-empty updates. A pending threadToOpen, with -100 meaning none, is opened
     * with keepOpen and cleared once found; if not found yet, it stays pending for the next
     * update.
     */
    private void displayMessages(List<UserMsgThread> messages){
        if(messages.size() > 0)
            updateThreads(messages);
        if(threadToOpen != -100) {
            Debug.console("threadToOpen != null");
            for(int i = 0; i < threadPanels.size(); i++){
                if(threadCheck(threadPanels.get(i).Thread(),threadToOpen)){
                    Debug.console("found the thread");
                    threadClicked(threadPanels.get(i), true);
                    threadToOpen = -100;
                    return;
                }
            }
        }
    }

    @Override
    public void makeString(){
        s = "";
    }
    @Override
    public void append(){
        h = new HTML(s);
        add(h);
    }
    @Override
    public void setSize(int width,int height){

    }

    @Override
    public boolean isConfigurable(){
        return true;
    }
    final ScrollPanel scrollPanel;
    final FlowPanel base, basebase;
    final MessageInputPanel bottomPanel;
    final MessageTargetPanel targetPanel;
    /**
     * Field initializers run before the constructor body, so the wait panel already exists when
     * the constructor adds and shows it.
     */
    final WaitPanel waitPanel = new WaitPanel();
    final MessagingClient messaging;
    private Date lastMessageDate;
    private int expiration, history_length;
    private List<UserMsgThread> threads;
    private ThreadData tdata;
    private UserGroupName me;
    private SelectedUserLabel userDisplay;
    /**
     * threadTo/msgTo hold a deferred findMessageThread request; msgTo of -100 means none is
     * pending, and threadTo is only read when one is.
     */
    private int threadTo;
    private int msgTo = -100;
    private PopupPanel settingsPopup;


    /**
     * Holds the thread id returned by a successful send, so the next update opens it; -100 means
     * nothing to open.
     */
    private int threadToOpen = -100;

    /**
     * Appends me unless an entry already equals me or has me as a member; the return value tells
     * the caller whether to undo the append.
     */
    private boolean addMe2List(List<UserGroupName> ts){
        for(int i = 0; i < ts.size(); i++){
            if(ts.get(i).isMember(me))
                return false;
            if(ts.get(i).equals(me))
                return false;
        }
        ts.add(me);
        return true;
    }
    /**
     * Looks up an existing thread for the targets plus me. For example, [u2] is queried as [u2,
     * me] and then restored to [u2]; the id is whatever tdata.threadExists returns.
     */
    private int findThreadID(List<UserGroupName> ts){
        boolean added = addMe2List(ts);
        int id = tdata.threadExists(ts);
        if(added)
            ts.remove(me);
        return id;
    }
    /**
     * Does nothing in viewMode or with no targets. The thread id comes from the open thread, or
     * else from a member-list lookup. On success, the returned id is queued in threadToOpen and
     * the form is cleared; failures go to the notification center.
     */
    public void sendMessage(UserMessage msg){
        if(viewMode) return;
        List<UserGroupName> targets = targetPanel.getTargets();

        if(targets.size() < 1){
            return;
        }
        msg.setTargets(targets);
        if(clickedThread != null){
            msg.setThreadID(clickedThread.ThreadID());
        }else{
            msg.setThreadID(findThreadID(msg.getTargets()));
        }
        Debug.console("sending message:"+msg.getBody());
        messaging.send(msg, new Callback<Integer, Throwable>(){

            @Override
            public void onSuccess(Integer result) {
                Debug.console("Message send onSuccess");
                if(result != null)
                    threadToOpen = result;
                bottomPanel.resetForm();
            }

            @Override
            public void onFailure(Throwable reason) {
                NotificationManager.exception(reason);
            }
        });
    }
    /**
     * Ignored in viewMode. An open panel is first toggled closed through threadClicked, which also
     * clears the targets, before its thread and panel are dropped and the view is rebuilt.
     */
    public void removeThread(MessageThreadPanel tp){
        if(viewMode)
            return;
        if(clickedThread == tp)
            threadClicked(tp,false);
        threads.remove(tp.Thread());
        threadPanels.remove(tp);
        updateDisplay();
    }

    /**
     * viewedUser is whose messages are shown, null meaning the logged-in user; viewMode is true
     * exactly while it is non-null after switchUser.
     */
    private UserGroupName viewedUser = null;
    public boolean viewMode = false;
    /**
     * Returns early when both values are null or the same user is chosen again. Otherwise it hides
     * the settings popup, drops the open thread, and deregisters from the update agent. It then
     * swaps the layout for the chosen mode, refetches, and re-registers, so later updates carry
     * the right user id.
     */
    public void switchUser(UserGroupName u){
        if(viewedUser == null){
            if(u == null) //initiate   viewedUser = null, u = null
                return;
        }
        else {
            if(viewedUser.equals(u)) // initiate or user not changed
                return;
        }
        settingsPopup.hide();
        /*
         * init -> viewedUser = null, u = null
         * u = someuser
         *      viewmode true
         *      viewer = u
         * user change choice -> viewedUser = someuser, u = newuser
         * LOGOUT -> viewedUser = someuser, u = null;
         */
        viewedUser = u;
        clickedThread = null;
        DashboardUpdateAgent.deRegister((DashletBaseRefresh)getDashletBase());
        if(u == null) {
            viewMode = false;
            bottomPanel.setEnabled(true);
            bottomPanel.setVisible(true);
            targetPanel.setVisible(true);
            userDisplay.setVisible(false);
            // In own mode basebase again leaves 76px at the bottom for the target and input
            // panels.
            setWidgetTopBottom(basebase, 0, Style.Unit.PX, 76, Style.Unit.PX);
        }else {
            viewMode = true;
            // The header count is cleared while another user's messages are viewed; fetchAll also
            // skips header updates in viewMode.
            getParentWindow().modifyHeaderText("",false);
            bottomPanel.setEnabled(false);
            bottomPanel.setVisible(false);
            targetPanel.setVisible(false);
            userDisplay.setVisible(true);
            userDisplay.setLabel(u.display());
            // In viewMode basebase starts 38px down and reaches the bottom, since the input panels
            // are hidden.
            setWidgetTopBottom(basebase, 38, Style.Unit.PX, 0, Style.Unit.PX);

        }
        fetchAll();
        registerUser();
    }

    /**
     * One callback serves both fetch variants. On success it replaces threads, tdata and the
     * server time, and builds a panel per thread from the viewed user's or my perspective. It sets
     * the header count from new threads (own mode only), redraws, and serves any deferred
     * findMessageThread request. Failure hides the wait panel and reports.
     */
    private void fetchAll(){
        Callback<MessagingData, Throwable> call = new Callback<MessagingData,Throwable>(){
            @Override
            public void onSuccess(MessagingData result) {
                if(threads!=null)threads.clear();
                if(threadPanels!=null)threadPanels.clear();
                waitPanel.hide(true);
                lastMessageDate = result.time;
                threads = result.threads;
                tdata = result.tdata;
                int cnt = 0;
                threadPanels = new ArrayList<MessageThreadPanel>();
                for(int i = 0; i < threads.size(); i++){
                    if(threads.get(i).isNew(me))
                        cnt ++;
                    threadPanels.add(new MessageThreadPanel(threads.get(i), DashletMessagesContent.this, viewMode?viewedUser:me, app));
                }
                if(!viewMode)
                    updateHeaderCaption(cnt);
                updateDisplay();
                // Panels exist only from this point, so the deferred request is replayed now and
                // then reset to -100.
                if(msgTo != -100){
                    findMessageThread(threadTo,msgTo);
                    msgTo = -100;
                }
            }
            @Override
            public void onFailure(Throwable reason) {
                waitPanel.hide(true);
                NotificationManager.exception(reason);
            }
        };
        if(viewMode){
            messaging.fetchAllMessagesAdmin(viewedUser.id, expiration, history_length, call);
        }else{
            messaging.fetchAllMessages(expiration, history_length, call);
        }
    }
    /**
     * The supplier builds fresh parameters on each call from the current lastMessageDate,
     * expiration and history length, adding the viewed user's id in viewMode. Each success
     * advances lastMessageDate from the result and merges its threads; failures are ignored.
     */
    private void registerUser(){
        Callable<Void, UpdateParams> call;
        if(viewMode) {
            call = new Callable<Void, UpdateParams>(){
                @Override
                public UpdateParams call(Void param){
                    if(lastMessageDate == null)
                        lastMessageDate = new Date();
                    return new UpdateParamsMessages(lastMessageDate, expiration, history_length, viewedUser.id);
                }
            };
        }
        else{
            call = new Callable<Void, UpdateParams>(){

                @Override
                public UpdateParams call(Void param) {
                    if(lastMessageDate == null)
                        lastMessageDate = new Date();
                    return new UpdateParamsMessages(lastMessageDate, expiration, history_length);
                }
            };
        }
        DashboardUpdateAgent.register((DashletBaseRefresh)getDashletBase(), call, new Callback<UpdateResult, Throwable>(){

            @Override
            public void onSuccess(UpdateResult result) {
                // The cast through Object assumes the agent hands this dashlet an
                // UpdateResultMessages; any other type throws ClassCastException.
                UpdateResultMessages rm = (UpdateResultMessages) (Object) result;
                lastMessageDate = rm.newMessages.time;
                Debug.console("Messaging update result threads size: "+rm.newMessages.threads.size());
                displayMessages(rm.newMessages.threads);
            }

            @Override
            public void onFailure(Throwable reason) {

            }

        });
    }
}
