/*
 * Shows the background runner's tasks in a GWT widget, with a summary panel on top and a scrolling
 * list of per-task visualizers below it. The constructor registers this instance with the app's
 * background runner, builds the widget tree, sets CSS transitions on the list and listens for
 * window resizes. addTask, taskUpdated and removeTask keep the list in step with the runner. Each
 * of them re-reads the task count and total percentage from the runner to refresh the summary. The
 * list drops its Hidden style when an add brings the count to one, and gets it back when a removal
 * brings the count to zero.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.FlowPanelBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ScrollPanelBuilder;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;

public class BackgroundRunnerVisualizer extends Composite implements RequiresResize
{
    // Fields
    private final App app;
    /**
     * Root panel handed to initWidget; it holds the summary and the scroll panel.
     */
    private FlowPanel base;
    private BackgroundOverallVisualizer overall;
    /**
     * Must hold only BackgroundTaskVisualizer widgets, because removeTask and taskUpdated cast
     * every child and any other widget would throw a ClassCastException.
     */
    private FlowPanel taskContainer;


    /**
     * Class Constructor
     *
     * @param app
     */
    public BackgroundRunnerVisualizer(App app)
    {
        this.app = app;
        // The style names used below come from this stylesheet, so it is injected before any
        // widget is built.
        Resources.INSTANCE.cssBackgroundTask().ensureInjected();
        // link the visualizer to the runner
        this.app.getBackgroundRunner().setVisualizer(this);
        overall = new BackgroundOverallVisualizer();
        // The task list starts with the Hidden style, so it stays invisible until addTask sees the
        // first task.
        base = ((FlowPanelBuilder)Builder.FlowPanel().styleName("BackgroundRunnerVisualizer"))
            .add(overall)
            .add(((ScrollPanelBuilder)Builder.ScrollPanel().styleName("ScrollPanel"))
                .add(taskContainer = ((FlowPanelBuilder)Builder.FlowPanel().styleName("TaskList PopupShadow Hidden")).build()).build())
            .build();
        // These transitions make max-height, border and opacity changes animate, so showing,
        // hiding and resizing the list slide instead of jumping.
        Animator.addTransitionProperty(taskContainer, Arrays.asList(
                                                                      new Animator.Transition(Animator.CssProperty.MAXHEIGHT, new Animator.TransitionTiming(125)),
                                                                      new Animator.Transition(Animator.CssProperty.BORDER, new Animator.TransitionTiming((int)(EvoDefaults.GLOBAL_ANIMATION_LENGTH
                                                                          * 1.5), 0)),
                                                                      new Animator.Transition(Animator.CssProperty.OPACITY, new Animator.TransitionTiming(10))
                                                                  ));
        // Register to the window resize event
        Window.addResizeHandler(new ResizeHandler()
        {
            public void onResize(ResizeEvent event)
            {
                BackgroundRunnerVisualizer.this.onResize();
            }
        });

        initWidget(base);
    }

    private static final String CSSSTYLE_HIDDEN = "Hidden";


    /**
     * Add a new Task visualizer to this visualizer.
     *
     * @param task
     */
    public void addTask(BackgroundTask task)
    {
        taskContainer.add(task.createVisualizer());
        overall.setTaskCount(app.getBackgroundRunner().getTaskCount());
        overall.setPercentage(app.getBackgroundRunner().getTotalPercentage());
        // The count is read after the new visualizer is added. A count of one means the list was
        // empty: the first add shows the summary and list, and a second add sees two and skips
        // this step.
        if(app.getBackgroundRunner().getTaskCount() == 1)
        {
            Animator.rollDownFadeIn(overall, null);
            taskContainer.removeStyleName(BackgroundRunnerVisualizer.CSSSTYLE_HIDDEN);
        }
    }


    /**
     * Remove a Task from the visualizer
     *
     * @param task
     */
    public void removeTask(BackgroundTask task)
    {
        // Every matching visualizer is animated out. It stays in the container until its animation
        // ends, so the counts are refreshed only in the callback.
        for(final Widget widget : taskContainer)
        {
            final BackgroundTaskVisualizer<?> taskV = (BackgroundTaskVisualizer<?>)widget;
            if(taskV.getTask().equals(task))
            {
                Animator.rollUpFadeOut(taskV, new AnimationCallback()
                {
                    public void onBeforeAnimation()
                    {
                    }


                    public void onAnimationCompleted()
                    {
                        taskV.removeFromParent();
                        overall.setTaskCount(app.getBackgroundRunner().getTaskCount());
                        overall.setPercentage(app.getBackgroundRunner().getTotalPercentage());
                        // The count is checked after the widget is removed, so the last removal
                        // hides the summary and the list again.
                        if(app.getBackgroundRunner().getTaskCount() == 0)
                        {
                            Animator.rollUpFadeOut(overall, null);
                            taskContainer.addStyleName(BackgroundRunnerVisualizer.CSSSTYLE_HIDDEN);
                        }
                    }
                });
            }
        }
    }


    /**
     * A Certain Task has been updated, so find the right visualizer and update it
     *
     * @param task
     */
    public void taskUpdated(BackgroundTask task)
    {
        for(Widget widget : taskContainer)
        {
            BackgroundTaskVisualizer<?> taskV = (BackgroundTaskVisualizer<?>)widget;
            if(taskV.getTask().equals(task))
            {
                // The visualizer method is chosen by the task's current state; a state not listed
                // here leaves the visualizer unchanged.
                switch(task.getTaskState())
                {
                    case Created:
                        taskV.taskCreated();
                        break;
                    case Started:
                        taskV.taskStarted();
                        break;
                    case Progress:
                        taskV.taskProgressed(task.getProgress());
                        break;
                    case Finished:
                        taskV.taskFinished();
                        break;
                    case Error:
                        taskV.taskError(task.getError());
                        break;
                }
            }
        }
        // Runs even when no visualizer matched, so the summary percentage still follows the
        // runner.
        overall.setPercentage(app.getBackgroundRunner().getTotalPercentage());
    }


    /**
     * Adds or removes the Fixed style on the task list, depending on the flag.
     */
    public void fixVisualizerWindow(boolean fix)
    {
        if(fix)
        {
            taskContainer.addStyleName("Fixed");
        }
        else
        {
            taskContainer.removeStyleName("Fixed");
        }
    }


    /**
     * Resize this view
     */
    protected void resize()
    {
        if(taskContainer != null)
        {
            // Leaves 60 px of the window free; for example, an 800 px window gives a 740 px
            // maximum list height, and the scroll panel handles any overflow.
            final int cssMaxHeight = Window.getClientHeight() - 60;
            taskContainer.getElement().getStyle().setPropertyPx("maxHeight", cssMaxHeight);
        }
    }


    /**
     * On Attach
     */
    @Override protected void onAttach()
    {
        super.onAttach();
        // Applies the height limit as soon as the widget is attached, without waiting for the
        // first window resize.
        resize();
    }


    /**
     * On Resize
     */
    @Override public void onResize()
    {
        // Called by the window resize handler registered in the constructor, and by any parent
        // that passes resize events down through RequiresResize.
        resize();
    }
}
