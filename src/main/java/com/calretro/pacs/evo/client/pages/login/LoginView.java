/*
 * Builds the login screen: a logo, a window assembled from shadow, header and background pieces,
 * and a form with four stacked containers (credentials with an optional location picker, password
 * change, second-factor target, second-factor code). Only one container is open at a time, and
 * opening or closing one animates its height. loginState records which container is open. Each
 * show method calls hideCurrentForm before assigning the new state, because that method picks what
 * to collapse from the old state. Both the login button and a hidden submit button trigger the
 * form's submit handler, which fires a LoginFormSubmitEvent with every field value and cancels the
 * real POST. The handler registered through addLoginHandler then decides which show method runs
 * next.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BuildInfo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.LoginConfirmCodeWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.PasswordWidget;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.login.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.List;

import static com.google.gwt.dom.client.Style.Unit.EM;
import static com.google.gwt.dom.client.Style.Unit.PCT;
import static com.google.gwt.dom.client.Style.Unit.PX;

public class LoginView
        extends LayoutPanel
        implements LoginPresenter.LoginDisplay, HasValueChangeHandlers<String>
{
    /**
     * Pixel width and height of the login window. The location variant is 70 px taller so the
     * drop-down revealed by showLocationSelector fits.
     */
    public final static Coord WINDOW_SIZE = new Coord(380, 320);
    public final static Coord WINDOW_SIZE_WITH_LOCATION = new Coord(380, 390);

    /**
     * Displayed login state
     */
    private LOGINSTATE loginState = LOGINSTATE.STARTPAGE;

    /**
     * These four fields are static, so all instances share them and every constructor call
     * replaces them.
     */
    private static Label captionheader;
    private static LayoutPanel loginWindow;
    private static FlowPanel windowContent;
    private static FlowPanel loginFormWrapper;

    private FormPanel loginForm;
    private FlowPanel wrapper;
    private Button loginButton;
    /**
     * Plain GWT button that stays hidden. The constructor sets its type to submit so that pressing
     * Enter in a form field submits the form.
     */
    private com.google.gwt.user.client.ui.Button submitButton;
    private Button backButton;

    //step-1: user-/password container
    private FlowPanel loginContainer;
    private TextBox userid;
    private PasswordTextBox passwd;

    //location
    private FlowPanel locationContainer;
    /**
     * An empty selection reads as null, which getLocation turns into Location.NOT_PROVIDED.
     */
    private DropDown<Location> locDrop;

    //change password
    private FlowPanel pwChangeContainer;
    private PasswordWidget pwWidget;

    //2factor target
    private FlowPanel loginConfirmTargetContainer;
    private DropDown<LoginConfirmationTarget> loginConfirmTargetWidget;

    //2factor confirmcode
    private FlowPanel loginConfirmCodeContainer;
    private LoginConfirmCodeWidget loginConfirmCodeWidget;

    /**
     * Delegates to the main constructor with no caught exception.
     */
    public LoginView(App app)
    {
        this(null, app);
    }

    /**
     * Wires the widgets in a fixed order. The containers must exist before the wrapper adds them
     * and before the submit handler reads them. The login window must be added to this panel
     * before its parent element (the layout layer) can be styled at the end.
     */
    public LoginView(SessionException caughtException, final App app)
    {
        Label copyrightLabel = new Label("\u00a9" + (1900 + new Date().getYear()) + " Example Imaging, Inc.\u00ae");
        if (BuildInfo.BUILD_DEBUG)
        {
            MatchResult result;
            // Group 1 takes a version of the form digit, any char, digit, then two dash-separated
            // numbers; group 2 takes the number after it. For example, "3.1-20-7-45-gabc" gives
            // VERSION "3.1-20-7" and REVISION "45".
            RegExp versionPattern = RegExp.compile("^([0-9].[0-9]-[0-9]+-[0-9]+)-([0-9]+)-.+$");
            if ((result = versionPattern.exec(BuildInfo.GIT_COMMIT_PRETTY)) != null)
            {
                String VERSION = result.getGroup(1);
                String REVISION = result.getGroup(2);

                copyrightLabel.setText(VERSION + " (Rev. " + REVISION + ") of " + BuildInfo.GIT_BRANCH);
                copyrightLabel.addStyleName("Version");
            }
        }
        // Injects the login stylesheet before any of the style names below can take effect.
        Resources.INSTANCE.cssLoginView().ensureInjected();

        // clear all notifications
        NotificationManager.clearAllNotification();

        // Logo
        FlowPanel eradLogoContainer = new FlowPanel();
        HTML topGap = new HTML();
        final Image eradLogo = new Image("images/eradlogo_small.png");
        // The bundled image shows until the server answers. A null URL keeps that image, and a
        // failure only raises an exception notification.
        RPC.GENERAL_SERVICE.getImageURL("Logo.logo", new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                if (result != null)
                {
                    eradLogo.setUrl(result);
                }
            }

            @Override
            public void onFailure(Throwable caught)
            {
                NotificationManager.exception(caught);
            }
        });

        windowContent = new FlowPanel();

        //loginwindow
        loginWindow = new LayoutPanel();
        loginWindow.setStyleName("Window");

        //windowcontent
        captionheader = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_WINDOW_TITLE());
        captionheader.setStyleName("Header");
        HTML corner = new HTML();
        corner.setStyleName("Corner");

        //shadows
        HTML tlshadow = new HTML();
        tlshadow.setStyleName("ShadowTL");
        HTML lshadow = new HTML();
        lshadow.setStyleName("ShadowL");
        HTML blshadow = new HTML();
        blshadow.setStyleName("ShadowBL");
        HTML bshadow = new HTML();
        bshadow.setStyleName("ShadowB");
        HTML brshadow = new HTML();
        brshadow.setStyleName("ShadowBR");
        HTML rshadow = new HTML();
        rshadow.setStyleName("ShadowR");
        //background
        HTML bg = new HTML();
        bg.setStyleName("Background");

        // Children of a LayoutPanel are layered in the order they are added, so windowContent goes
        // in last and sits above the background and shadows.
        loginWindow.add(tlshadow);
        loginWindow.add(captionheader);
        loginWindow.add(corner);
        loginWindow.add(lshadow);
        loginWindow.add(blshadow);
        loginWindow.add(bshadow);
        loginWindow.add(brshadow);
        loginWindow.add(rshadow);
        loginWindow.add(bg);

        loginWindow.add(windowContent);


        //step1: getUsername, Password and Location
        loginForm = new FormPanel();
        wrapper = new FlowPanel();

        // Each call assigns the container and input fields that the wrapper and the submit handler
        // use below.
        createLoginContainer();
        createPasswordChangeContainer();
        createLoginConfirmTargetContainer();
        createLoginConfirmCodeContainer();

        //"Button" has more options as com.google.gwt.user.client.ui.Button
        loginButton = new Button(Messages.INSTANCE.EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT());
        submitButton = new com.google.gwt.user.client.ui.Button();
        backButton = new Button(Messages.INSTANCE.EPSERV_LOGINWINDOW_BACK_BUTTON_TEXT());

        //setStyles
        backButton.setStyleName("Button");
        backButton.addStyleName("BackButton");
        // The back button only appears in the two second-factor steps, which turn it on.
        backButton.setVisible(false);


        this.setStyleName("Form");
        wrapper.setStyleName("Wrapper");
        loginButton.setStyleName("Button");
        loginButton.addStyleName("LoginButton");
        submitButton.setVisible(false);


        //configure actual behavior
        loginForm.setEncoding(FormPanel.ENCODING_MULTIPART);
        loginForm.setMethod(FormPanel.METHOD_POST);

        //add handlers
        loginButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Calling submit() runs the SubmitHandler below, the same path Enter takes through
                // the hidden submit button.
                loginForm.submit();
            }
        });
        backButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                goBack();
            }
        });
        loginForm.addSubmitHandler(new FormPanel.SubmitHandler()
        {
            @Override
            public void onSubmit(FormPanel.SubmitEvent event)
            {
                // Reads every field whatever the current state, so the target and code values may
                // be empty or left over from an earlier step. The presenter chooses which of them
                // to use.
                LoginFormSubmitEvent.fire(LoginView.this, getUserName(), getPassword(),
                        getLocation(), loginConfirmTargetWidget.getValue(), loginConfirmCodeWidget.getValue());
                // Cancelling stops the browser from posting the form and leaving the page. Login
                // goes through the fired event instead.
                event.cancel();
            }
        });

        Element element = submitButton.getElement();
        // Setting the type to submit lets the browser submit the form when Enter is pressed in the
        // user or password field.
        element.setAttribute("type", "submit");

        // add it all.
        wrapper.add(loginContainer);
        wrapper.add(pwChangeContainer);
        wrapper.add(loginConfirmTargetContainer);
        wrapper.add(loginConfirmCodeContainer);
        wrapper.add(backButton);
        wrapper.add(loginButton);
        wrapper.add(submitButton);

        loginForm.add(wrapper);
        loginForm.addStyleName("LoginForm");

        loginFormWrapper = new FlowPanel();
        loginFormWrapper.setStyleName("Wrapper");

        loginFormWrapper.add(loginForm);
        windowContent.add(loginFormWrapper);

        // style loginWindow
        loginWindow.setWidgetRightWidth(corner, 0, PX, 46, PX);
        loginWindow.setWidgetTopHeight(corner, 0, PX, 60, PX);

        // The shadows form a 12 px frame. The right shadow starts 60 px down, below the corner.
        loginWindow.setWidgetLeftWidth(tlshadow, 0, PX, 12, PX);
        loginWindow.setWidgetTopHeight(tlshadow, 0, PX, 12, PX);

        loginWindow.setWidgetTopBottom(lshadow, 12, PX, 12, PX);
        loginWindow.setWidgetLeftWidth(lshadow, 0, PX, 12, PX);

        loginWindow.setWidgetLeftWidth(blshadow, 0, PX, 12, PX);
        loginWindow.setWidgetBottomHeight(blshadow, 0, PX, 12, PX);

        loginWindow.setWidgetLeftRight(bshadow, 12, PX, 12, PX);
        loginWindow.setWidgetBottomHeight(bshadow, 0, PX, 12, PX);

        loginWindow.setWidgetRightWidth(brshadow, 0, PX, 12, PX);
        loginWindow.setWidgetBottomHeight(brshadow, 0, PX, 12, PX);

        loginWindow.setWidgetTopBottom(rshadow, 60, PX, 12, PX);
        loginWindow.setWidgetRightWidth(rshadow, 0, PX, 12, PX);

        // The background fills the frame's inside from 12 px at the sides to the bottom shadow,
        // starting under the 60 px header.
        loginWindow.setWidgetLeftRight(bg, 12, PX, 12, PX);
        loginWindow.setWidgetTopBottom(bg, 60, PX, 12, PX);


        // Content is inset 42 px on each side, so a 380 px window leaves 296 px for the form. The
        // 90 px top inset clears the header.
        loginWindow.setWidgetLeftRight(windowContent, 42, PX, 42, PX);
        loginWindow.setWidgetTopBottom(windowContent, 90, PX, 42, PX);

        // The header spans from the left shadow to the corner, 12 px to 46 px from the edges.
        loginWindow.setWidgetLeftRight(captionheader, 12, PX, 46, PX);
        loginWindow.setWidgetTopHeight(captionheader, 0, PX, 60, PX);


        // need to work together with css
        setStyleName("LoginScreen");
        loginWindow.addStyleName("LoginWindow");
        topGap.setStyleName("TopGap");
        eradLogoContainer.setStyleName("LogoContainer");
        eradLogo.setStyleName("Logo");
        // otherwise the graphic is not properly scaling with css, due to the additional size attributes
        eradLogo.getElement().removeAttribute("width");
        eradLogo.getElement().removeAttribute("height");
        copyrightLabel.addStyleName("Copyright");

        // add to main panel
        eradLogoContainer.add(topGap);
        eradLogoContainer.add(eradLogo);
        add(eradLogoContainer);
        add(loginWindow);
        add(copyrightLabel);

        // set this to the right size for animation.
        loginWindow.getElement().getParentElement().setClassName("WindowWrapper");
        // Left 0% and 380 px wide, top 150 px and 320 px high.
        setWidgetLeftWidth(loginWindow, 0, PCT, (Integer) WINDOW_SIZE.getX(), PX);
        setWidgetTopHeight(loginWindow, 150, PX, (Integer) WINDOW_SIZE.getY(), PX);
        setWidgetBottomHeight(copyrightLabel, 2, EM, 1, EM);
    }

    /**
     * Creates a Panel that allows to align two Widgets in a line
     * @param left The widget to format float-left
     * @param right The widget to format float-right
     * @return An AbsolutePanel with both Widgets appended
     */
    private static Panel createRowPanel(Widget left, Widget right)
    {
        // The row style keeps both floated widgets on one line inside the panel.
        AbsolutePanel panel = new AbsolutePanel();
        panel.setStyleName("Row"); // make this one line
        left.addStyleName("float-left");
        right.addStyleName("float-right");

        panel.add(left);
        panel.add(right);
        return panel;
    }

    /**
     * Creates the standard Login Input
     */
    private void createLoginContainer()
    {
        loginContainer = new FlowPanel();
        loginContainer.setStyleName("Wrapper");

        Label userNameLabel = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_USERNAME());
        userNameLabel.setStyleName("Row");
        loginContainer.add(userNameLabel);

        userid = new TextBox();
        userid.setName("userid");
        userid.setStyleName("Input");
        userid.setFocus(true);
        loginContainer.add(userid);

        Label forgotLabel_pwd = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_FORGOTTEN());
        forgotLabel_pwd.addStyleName("Link");
        loginContainer.add(createRowPanel(new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD()), forgotLabel_pwd));

        passwd = new PasswordTextBox();
        passwd.setName("passwd");
        passwd.setStyleName("Input");
        loginContainer.add(passwd);

        // The location container goes inside the credentials container, so it is hidden and shown
        // together with the start page.
        createLocationContainer();
        loginContainer.add(locationContainer);

        forgotLabel_pwd.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Only left-button clicks start a password reset.
                if (event.getNativeButton() == NativeEvent.BUTTON_LEFT)
                {
                    final Notification notf;
                    // A reset needs a user name. With an empty field, only a warning asking for
                    // one appears.
                    if (!userid.getText().isEmpty())
                    {
                        notf = new Notification(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD_RESET_CONFIRM(userid.getText()), Notification.Urgency.CRITICAL, Icon.QUESTION);
                        notf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM(), new ClickHandler()
                        {
                            @Override
                            public void onClick(ClickEvent event)
                            {
                                // The server answers true when a reset message was sent, which
                                // shows an info note naming the user. False means no mail could be
                                // sent and shows an error.
                                RPC.GENERAL_SERVICE.forgotPassword(userid.getText(), new AsyncCallback<Boolean>()
                                {
                                    @Override
                                    public void onSuccess(Boolean result)
                                    {
                                        if (result)
                                        {
                                            NotificationManager.info(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD_RESET_SENT(userid.getText()));
                                        }
                                        else
                                        {
                                            NotificationManager.error(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD_RESET_NOMAIL());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable caught)
                                    {
                                        NotificationManager.exception(caught);
                                    }
                                });
                            }
                        });
                        notf.setCancelButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null);
                    }
                    else
                    {
                        notf = new Notification(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD_RESET_NOUSER(), Notification.Urgency.NORMAL, Icon.WARNING);
                    }
                    NotificationManager.notify(notf);
                }
            }
        });

        //focus field
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {
            @Override
            public void execute()
            {
                if (userid.getText().isEmpty())
                {
                    userid.setFocus(true);
                }
                else
                {
                    passwd.setFocus(true);
                }
            }
        });
        // On attach only (not detach), a non-empty name fires a ValueChangeEvent, because setText
        // fires none. Listeners from addUserNameChangeHandler then react to a prefilled name, and
        // focus is set as in the deferred command.
        userid.addAttachHandler(new AttachEvent.Handler()
        {
            @Override
            public void onAttachOrDetach(AttachEvent event)
            {
                if (userid.isAttached())
                {
                    if (userid.getText() != "")
                    {
                        ValueChangeEvent.fire(userid, userid.getText());
                    }
                    if (userid.getText().isEmpty())
                    {
                        userid.setFocus(true);
                    }
                    else
                    {
                        passwd.setFocus(true);
                    }
                }
            }
        });
    }

    /**
     * Creates the password change container
     */
    private void createPasswordChangeContainer()
    {
        // Starts collapsed at zero height and is opened by showPwChangeForm.
        pwChangeContainer = new FlowPanel();
        pwChangeContainer.setStyleName("Wrapper");
        pwChangeContainer.setHeight("0px");
        Label pwChangeLabel = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_NEW_PASSWORD());
        pwChangeLabel.setStyleName("Row");
        pwChangeContainer.add(pwChangeLabel);

        pwWidget = new PasswordWidget();
        // Marked mandatory, so validatePwChange reports an empty new password through
        // pwWidget.validate.
        pwWidget.setMandatory(true);
        pwChangeContainer.add(pwWidget);
    }

    /**
     * Creates Location container
     */
    private void createLocationContainer()
    {
        // Starts collapsed. showLocationSelector opens it only when it gets a location list.
        locationContainer = new FlowPanel();
        locationContainer.setStyleName("LocationFormContainer");
        locationContainer.setHeight("0px");
        Label locLabel = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_NEW_PASSWORD_LOCATION());
        locLabel.addStyleName("Row");
        locationContainer.add(locLabel);
        locDrop = new DropDown<Location>();
        locationContainer.add(locDrop);
    }

    private void createLoginConfirmTargetContainer()
    {
        // Collapsed second-factor step where the user picks the target for the confirmation code.
        loginConfirmTargetContainer = new FlowPanel();
        loginConfirmTargetContainer.setStyleName("Wrapper");
        loginConfirmTargetContainer.setHeight("0px");

        Label label = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_MULTILEVEL_CHOOSETARGET());
        label.addStyleName("Row");

        loginConfirmTargetContainer.add(label);

        loginConfirmTargetWidget = new DropDown<LoginConfirmationTarget>();
        loginConfirmTargetContainer.add(loginConfirmTargetWidget);
    }

    private void createLoginConfirmCodeContainer()
    {
        // Collapsed second-factor step for entering the received code. showMultilevelConfirmCode
        // opens and clears it.
        loginConfirmCodeContainer = new FlowPanel();
        loginConfirmCodeContainer.setStyleName("Wrapper");
        loginConfirmCodeContainer.setHeight("0px");

        Label label = new Label(Messages.INSTANCE.EPSERV_LOGINWINDOW_MULTILEVEL_CONFIRMCODE());
        label.addStyleName("MultiRow");

        loginConfirmCodeContainer.add(label);

        loginConfirmCodeWidget = new LoginConfirmCodeWidget();
        loginConfirmCodeWidget.setMandatory(true);

        loginConfirmCodeContainer.add(loginConfirmCodeWidget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HasClickHandlers getLoginButton()
    {
        return loginButton;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserName()
    {
        return userid.getText();
    }

    /**
     * Only sets the text, which fires no change event. The attach handler in createLoginContainer
     * covers names set before the view is attached.
     */
    @Override
    public void setLastUserName(String userName)
    {
        this.userid.setText(userName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPassword()
    {
        return passwd.getText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Location getLocation()
    {
        // Maps a missing selection to Location.NOT_PROVIDED, so this never returns null.
        Location loc = locDrop.getValue();
        if (loc != null)
        {
            return loc;
        }
        else
        {
            return Location.NOT_PROVIDED;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearPassword()
    {
        passwd.setText("");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetLocation()
    {
        // Empties the drop-down without resizing the window or collapsing the location container.
        locDrop.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HandlerRegistration addUserNameChangeHandler(ValueChangeHandler<String> handler)
    {
        return userid.addValueChangeHandler(handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showLocationSelector(List<Location> locations)
    {
        // A non-null list refills the drop-down, grows the window and its layer to 390 px, and
        // opens the container; an empty list still grows them. Null collapses the container and
        // returns both to 320 px.
        locDrop.clear();
        if (locations != null)
        {
            for (Location loc : locations)
            {
                locDrop.add(loc.getName(), loc);
            }
            Animator.animateHeight(loginWindow, (Integer) WINDOW_SIZE_WITH_LOCATION.getY(), false, null);
            // The layer element is animated too, because its fixed 320 px height from the
            // constructor would otherwise cut off the taller window.
            Animator.animateHeight(loginWindow.getElement().getParentElement(), (Integer) WINDOW_SIZE_WITH_LOCATION.getY(), false, null);
            Animator.animateHeight(locationContainer, 1, true, null);
        }
        else
        {
            Animator.animateHeight(locationContainer, 0, false, null);
            Animator.animateHeight(loginWindow.getElement().getParentElement(), (Integer) WINDOW_SIZE.getY(), false, null);
            Animator.animateHeight(loginWindow, (Integer) WINDOW_SIZE.getY(), false, null);
        }

    }

    @Override
    public List<String> validatePwChange()
    {
        // Returns the widget's list of validation messages, which the presenter can pass to
        // showErrors.
        return pwWidget.validate();
    }

    @Override
    public String getNewPassword()
    {
        return pwWidget.getValue();
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler)
    {
        // Value changes of this view are the user name field's changes, so registration is
        // delegated there.
        return addUserNameChangeHandler(handler);
    }

    @Override
    public void addLoginHandler(LoginFormSubmitHandler loginFormSubmitHandler)
    {

        // Submit events fired by the form's submit handler reach the handler registered here.
        LoginFormSubmitEvent.register(this, loginFormSubmitHandler);
    }

    @Override
    public LOGINSTATE getLoginState()
    {
        return loginState;
    }

    /**
     * Maps the current state to its container and collapses it. Every show method must call this
     * before changing loginState, or the wrong container would stay open.
     */
    private void hideCurrentForm()
    {
        Widget currentContainer = null;
        switch (loginState)
        {
            case STARTPAGE:
                currentContainer = loginContainer;
                break;
            case CHANGEPW:
                currentContainer = pwChangeContainer;
                break;
            case MULTILEVEL_TARGET:
                currentContainer = loginConfirmTargetContainer;
                break;
            case MULTILEVEL_CODE:
                currentContainer = loginConfirmCodeContainer;
                break;
        }
        // Stays null only for a state not listed in the switch, in which case nothing is
        // collapsed.
        if (currentContainer != null)
        {
            Animator.animateHeight(currentContainer, 0, false, null);
        }
    }

    /**
     * Steps back one screen, from code to target and from target to the start page. Other states
     * ignore the call.
     */
    private void goBack()
    {
        switch (loginState)
        {
            case MULTILEVEL_TARGET:
                showLoginForm();
                break;
            case MULTILEVEL_CODE:
                showMultilevelConfirmTarget();
                break;
            default:
                //this button isn't displayed in other forms
                break;
        }
    }

    /**
     * Restores the start-page title and button text, hides the back button, and reopens the
     * credentials container.
     */
    private void showLoginForm()
    {
        captionheader.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_WINDOW_TITLE());
        loginButton.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT());
        hideCurrentForm();

        backButton.setVisible(false);

        Animator.animateHeight(loginContainer, 1, true, null);
        loginState = LOGINSTATE.STARTPAGE;
    }

    @Override
    public void showPwChangeForm()
    {
        // The password-change text serves as both title and button label. There is no back button
        // here.
        captionheader.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD_CHANGE_BUTTON());
        loginButton.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD_CHANGE_BUTTON());
        hideCurrentForm();

        backButton.setVisible(false);

        Animator.animateHeight(pwChangeContainer, 1, true, null);
        loginState = LOGINSTATE.CHANGEPW;
    }

    /**
     * Shared by the public overload and by goBack, which reuses whatever targets are already
     * loaded.
     */
    private void showMultilevelConfirmTarget()
    {
        captionheader.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_WINDOW_TITLE());
        loginButton.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_SEND_BUTTON_TEXT());
        hideCurrentForm();

        backButton.setVisible(true);
        Animator.animateHeight(loginConfirmTargetContainer, 1, true, null);
        loginState = LOGINSTATE.MULTILEVEL_TARGET;
    }

    @Override
    public void showMultilevelConfirmTarget(List<LoginConfirmationTarget> targetList)
    {
        // Refills the target list by label, preselecting each target the server flagged as
        // selected.
        loginConfirmTargetWidget.clear();
        for (LoginConfirmationTarget target : targetList)
        {
            loginConfirmTargetWidget.add(target.getLabel(), target);
            if (target.isSelected())
            {
                loginConfirmTargetWidget.setSelected(target.getLabel(), false);
            }
        }

        showMultilevelConfirmTarget();
    }

    @Override
    public void showMultilevelConfirmCode()
    {
        captionheader.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_WINDOW_TITLE());
        // The button reads "login" again, since submitting the code finishes the login.
        loginButton.setText(Messages.INSTANCE.EPSERV_LOGINWINDOW_LOGIN_BUTTON_TEXT());
        hideCurrentForm();

        backButton.setVisible(true);
        Animator.animateHeight(loginConfirmCodeContainer, 1, true, null);
        // Clears any earlier code and moves focus into the field so the user can type at once.
        loginConfirmCodeWidget.setValue(null);
        loginConfirmCodeWidget.setFocus(true);

        loginState = LOGINSTATE.MULTILEVEL_CODE;
    }

    @Override
    public void setLoginButtonState(Button.AjaxState state)
    {
        // Passes the request state to the login button so its look follows the pending call.
        loginButton.setAjaxState(state);
    }

    @Override
    public void showErrors(List<String> errors)
    {
        // Shows one warning per message; an empty list shows nothing.
        for (String error : errors)
        {
            NotificationManager.warning(error);
        }
    }

}
