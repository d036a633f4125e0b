/*
 * Draws each repository as a tinted box holding one bar per mount, showing the reserved area, the
 * free area, limit markers and emulated files, on a GWT canvas that is rebuilt on every redraw.
 * makeContent is the single drawing path and runs in one of three modes: RESET builds
 * emulatedMountMap and minLimitDiff from data, RESIZE only moves the existing mounts' rectangles,
 * and REDRAW reuses both. A GWT Timer drives the emulation: it adds files while playing, advances
 * per-file add, move and delete animations, and keeps rescheduling itself while any frame is
 * unfinished. Width must be set (onAttach) and a RESET pass must have run before resize, step,
 * play or checkOverload use the mount map. Messages are collected in a list and the parent is told
 * through its ModifiedHandler.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.datastructure.coord.Rect;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.MountData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoMountProperties;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoType;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoVisualizerParam;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.modules.gwt.types.FileSize;
import com.calretro.pacs.modules.gwt.types.MeasureFormatter;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RepoVisualizerWidget extends FlowPanel implements MouseMoveHandler, MouseOutHandler, RequiresResize
{

    private static final DebugLogEnum debugLogger = DebugLogEnum.RepoVisualizerWidget;

    private static final int PANEL_BORDER = 5;
    private static final int REPO_BORDER = 5;
    private static final int TEXT_BORDER = 5;
    private static final int MOUNT_HEIGHT = 30;
    private static final int MOUNT_BORDER = 5;

    private static final int ZOOM_WINDOW_WIDTH_QUOTIENT = 4;
    private static final double HORIZONTAL_ZOOM = 4;
    private static final double VERTICAL_ZOOM = 1.5;
    private static final int ZOOM_TEXT_HEIGHT = 20;
    /**
     * Height of the zoom window's drawing area: the zoomed mount height plus a text row, (int)(30
     * * 1.5) + 20 = 65 px.
     */
    private static final int ZOOM_WINDOW_CLIENT_HEIGHT = (int) (MOUNT_HEIGHT * VERTICAL_ZOOM) + ZOOM_TEXT_HEIGHT;
    private static final int ZOOM_WINDOW_BORDER = 3;

    /**
     * A mount bar plus its border above and below: 30 + 2 * 5 = 40 px; the zoom variant below is
     * 45 + 20 + 10 = 75 px.
     */
    private static final int BORDERED_MOUNT_HEIGHT = MOUNT_HEIGHT + 2 * MOUNT_BORDER;
    private static final int BORDERED_MOUNT_HEIGHT_IN_ZOOM = (int) (MOUNT_HEIGHT * VERTICAL_ZOOM) + ZOOM_TEXT_HEIGHT + 2 * MOUNT_BORDER;

    private static final int REPO_FONT_SIZE = 18;
    private static final int MOUNT_FONT_SIZE = 14;
    private static final int HINT_FONT_SIZE = 12;
    private static final int HINT_HEIGHT = 20;

    private static final double REPO_BG_OPACITY = 0.2;  //must be between 0 and 1 either inclusively
    private static final double FILE_BG_OPACITY = 0.5;  //must be between 0 and 1 either inclusively
    private static final int DEFAULT_TIMER_DURATION = 160;
    private static final int DEFAULT_ANIMATION_SPEED = 12;
    /**
     * Palette of rgb triples; each repo takes the entry at its position in the repo map's
     * iteration order, and its files are drawn in that colour.
     */
    private static final String[][] repoRgbColorCodeArray = {
        {"0", "0", "255"},
        {"0", "255", "0"},
        {"255", "0", "0"},
        {"255", "255", "0"},
        {"0", "255", "255"},
        {"255", "0", "255"}
    };
    private static final String[] unavailableAreaRgbColor = {"100", "100", "100"};
    private static final String[] deletedFileRgbColor = {"150", "150", "150"};

    protected Skin skin;
    protected RepoVisualizerParam data;
    protected RepoType selectedRepo;
    protected int width, height;
    protected ModifiedHandler parentHandler;

    protected Canvas mainCanvas;
    protected Context2d context;

    protected boolean mouseOver = false;
    protected Coord mousePos;

    /**
     * Keyed by each mount's ID property; replaced on RESET and only read or resized in the other
     * build modes.
     */
    protected Map<String, EmulatedMount> emulatedMountMap;
    /**
     * Live log shown by the parent; every change is followed by a ModifiedEvent to parentHandler.
     */
    protected List<String> messages;
    
    /**
     * Message types listed here are dropped by addMessage; error messages bypass this check.
     */
    Set<LogMessageType> messageLogIgnoreSet;

    protected Timer timer;
    protected boolean emulationStarted = false;
    protected boolean playingEmulation = false;
    /**
     * True while the timer loop is running; mouse moves then skip their own redraw and the hint is
     * not drawn.
     */
    protected boolean animating = false;
    /**
     * Set by drawFile whenever a file still has animation frames left, so the timer knows to
     * schedule another tick.
     */
    protected boolean animateStepNeeded = false;

    protected int animationSpeed = DEFAULT_ANIMATION_SPEED;   //must be between 0 and 100
    protected int timerDuration = DEFAULT_TIMER_DURATION;
    protected int tickCounter = 0;
    /**
     * -1 means no checkOverload run is in progress; otherwise it is a percentage that the timer
     * raises by animationSpeed per tick.
     */
    protected int checkOverloadPercent = -1;

    protected boolean zoomMode = false;
    protected VisibleMountPropEnum stopAt = null;
    /**
     * Derived during RESET as the smallest gap between two limits on any mount, divided by 100;
     * must be non-null before generated file sizes are requested.
     */
    protected Float minLimitDiff;   //holds the lowest limit difference among mounts [in quotient 0.0 0.99)

    /**
     * Sequence number appended to generated file names; cleared by RESET, so names restart after a
     * reset.
     */
    protected int fileCounter = 0;

    /**
     * Builds "<mountName>_<counter>" and advances the counter, e.g. the third file on mount m1
     * after a reset is "m1_2".
     */
    private String genFileName(EmulatedMount eMount) {
        String fn = eMount.getName() + "_" + fileCounter;
        fileCounter++;
        return fn;
    }

    /**
     *
     * @return file size in quotient range
     *  0 <= fileSize < minLimitDiff
     */
    private float genFileSizeInQuotient() {
        // The divisor is drawn from [1.5, 3.0), so the size falls in (minLimitDiff / 3,
        // minLimitDiff / 1.5]; with minLimitDiff 0.06 a file is between 0.02 and 0.04 of the
        // mount.
        float min = 1.5f;
        float max = 3.0f;
        Random random = new Random();
        float quotient = min + random.nextFloat() * (max - min);
        float fileSizeInQuotient = minLimitDiff / quotient;
        return fileSizeInQuotient;
    }

    /**
     * Only stores its inputs and builds the timer; nothing is drawn until onAttach supplies a
     * width and runs a RESET pass.
     */
    public RepoVisualizerWidget(Skin skin, RepoVisualizerParam param, ModifiedHandler parentHandler) {
        this.skin = skin;
        this.data = param;
        this.parentHandler = parentHandler;
        this.messages = new ArrayList<>();
        this.messageLogIgnoreSet       = new HashSet<>();

        timer = new Timer() {
            @Override
            public void run() {
                EmulatedFile newFile = null;
                if (playingEmulation) {
                    // While playing, a file is added on every fifth tick, to the first mount in
                    // emulatedMountMap's iteration order.
                    if (tickCounter % 5 == 0) {
                        EmulatedMount eMount = emulatedMountMap.values().iterator().next();
                        newFile = addFile(eMount, genFileName(eMount), genFileSizeInQuotient());
                    }
                }

                emulationStarted = true;
                animating = true;
                // Cleared before redrawing so that only files still animating in this pass can set
                // it again through drawFile.
                animateStepNeeded = false;
                makeContent(RepoVisualizerBuildMode.REDRAW, true);

                // The limit check runs only for a file added on this tick, and only while playing
                // with a stop condition set.
                if (stopAt != null && newFile != null && playingEmulation) {
                    if (isFileReachedLimit(newFile)) {
                        playingEmulation = false;
                        String stopAtMessage = "Play stopped. File " + newFile.getName()
                                + " reached " + stopAt.getMountProperty().getName() + " on mount "
                                + newFile.getParentMount().getName();
                        stopAt = null;
                        addMessage(LogMessageType.STOP_AT_LIMIT, stopAtMessage);
                    }
                }

                // The timer keeps itself alive while playing or while any animation is unfinished;
                // otherwise the loop ends and mouse events may redraw again.
                if (playingEmulation == true || animateStepNeeded == true) {
                    this.schedule(timerDuration);
                } else {
                    animating = false;
                }

                // A checkOverload run lasts until the counter passes 100: at speed 12 it goes 0,
                // 12, ... 96, 108, and on the following tick becomes -1.
                if (checkOverloadPercent > 100) {
                    checkOverloadPercent = -1;
                }
                if (checkOverloadPercent > -1) {
                    checkOverloadPercent += animationSpeed;
                }

                tickCounter++;
                // Keeps the counter bounded; after wrapping to 0 the modulo test above adds a file
                // on that tick.
                if (tickCounter > 1000000) {
                    tickCounter = 0;
                }
            }
        };
    }

    /**
     * Error text is always recorded, regardless of messageLogIgnoreSet, and the parent is
     * notified.
     */
    private void addErrorMessage(String message)
    {
        messages.add("ERROR: " + message);
        parentHandler.onModified(new ModifiedEvent());
    }

    /**
     * Non-error messages are recorded and the parent notified only when their type is not in the
     * ignore set.
     */
    private void addMessage(LogMessageType type, String message) {
        if (isMessageLogEnabled(type))
        {
            messages.add(message);
            parentHandler.onModified(new ModifiedEvent());
        }
    }

    public void clearMessages() {
        messages.clear();
        parentHandler.onModified(new ModifiedEvent());
    }

    /**
     * Replaces the leading pixel size of the current canvas font, e.g. "10px sans-serif" with 14
     * becomes "14px sans-serif"; if "px" is absent or at index 0 the size is prepended instead.
     */
    private void setFontSize(int sizeInPx) {
        String fontText = context.getFont();
        int pxIndex = fontText.indexOf("px");
        if (pxIndex > 0) {
            fontText = String.valueOf(sizeInPx) + fontText.substring(pxIndex);
        } else {
            fontText = String.valueOf(sizeInPx) + "px" + " " + fontText;
        }
        context.setFont(fontText);
    }

    /**
     * Draws a tooltip box next to the cursor listing the visible properties of the mount under it;
     * returns without drawing when the cursor is over no mount rectangle.
     */
    private void drawHint() {
        Map<RepoMountProperties, String> textMap = new LinkedHashMap<>();
        String mountId = null;

        for (Map.Entry<String, EmulatedMount> mountRectEntry : emulatedMountMap.entrySet()) {
            if (mountRectEntry.getValue().getRect().isInside(new Coord(mousePos.getX(), mousePos.getY()))) {
                mountId = mountRectEntry.getKey();
                break;
            }
        }

        if (mountId == null) {
            return;
        }

        // Looks the mount ID up in every repo, so if several repos hold that ID the later repo's
        // values overwrite the earlier ones in textMap.
        for (Map.Entry<RepoType, RepoData> repoEntry : data.getRepoMap().entrySet()) {
            MountData mountData = repoEntry.getValue().getMountData().get(mountId);
            if (mountData != null) {
                MeasureFormatter fileSizeFormatter = new MeasureFormatter(FileSize.values(), FileSize.getByteName());
                for (VisibleMountPropEnum visibleProp : VisibleMountPropEnum.values()) {
                    String value = mountData.getProperty(visibleProp.getMountProperty());

                    // Limit properties are shown as percentages; the rest go through the byte-size
                    // formatter.
                    if (visibleProp.isLimit()) {
                        value = value + "%";
                    } else {
                        value = fileSizeFormatter.getHumanReadableDisplay(value);
                    }

                    textMap.put(visibleProp.getMountProperty(), value);
                }
            }
        }

        setFontSize(HINT_FONT_SIZE);
        List<String> hintList = new ArrayList<>();   //texts to be written

        int maxHintWidth = 0;
        for (Map.Entry<RepoMountProperties, String> textMapEntry : textMap.entrySet()) {
            // Null values are shown as "= -" and do not count toward the box width.
            if (textMapEntry.getValue() != null) {
                String text = textMapEntry.getKey().getName() + "=" + textMapEntry.getValue();
                hintList.add(text);
                int actWidth = (int) context.measureText(text).getWidth();
                if (actWidth > maxHintWidth) {
                    maxHintWidth = actWidth;
                }
            } else {
                String text = textMapEntry.getKey().getName() + "= -";
                hintList.add(text);
            }
        }

        final int TEXTOFFSET = 10;

        int hintHeight = hintList.size() * HINT_HEIGHT;

        int px;
        // The box (text width + 12) goes 10 px right of the cursor when it fits, otherwise to its
        // left: with width 800, x 700 and text width 150, 872 > 800, so px = 700 - 10 - 150 - 12 =
        // 528.
        if (mousePos.getX() + TEXTOFFSET + maxHintWidth + 12 <= width) {
            px = mousePos.getX() + TEXTOFFSET;
        } else {
            px = mousePos.getX() - TEXTOFFSET - maxHintWidth - 12;
        }
        // The box's top sits just above the cursor and is clamped to stay at least 10 px from the
        // top and inside the canvas bottom.
        int py = mousePos.getY() - TEXTOFFSET - 1;
        if (py < TEXTOFFSET) {
            py = TEXTOFFSET;
        } else if (py + hintHeight + 2 > height) {
            py = height - (hintHeight + 2);
        }

        CssColor defaultTextColor = CssColor.make(skin.getDefaultFg());

        context.setFillStyle(CssColor.make(skin.getDefaultBg()));
        context.clearRect(px, py, maxHintWidth + 12, hintHeight + 2);

        context.setStrokeStyle(defaultTextColor);
        context.beginPath();
        context.rect(px + 1, py + 1, maxHintWidth + 10, hintHeight);
        context.stroke();
        context.closePath();

        context.setTextBaseline(Context2d.TextBaseline.MIDDLE);
        context.setTextAlign(Context2d.TextAlign.LEFT);
        int propCount = 0;

        // Line i of hintList is paired with the i-th enum value because textMap was filled in enum
        // order; each line takes that property's colour, or the skin foreground when it has none.
        for (VisibleMountPropEnum visibleProp : VisibleMountPropEnum.values()) {
            if (visibleProp.getCssColorCode() == null) {
                context.setFillStyle(defaultTextColor);
            } else {
                context.setFillStyle(CssColor.make(visibleProp.getCssColorCode()));
            }

            context.fillText(hintList.get(propCount), px + 5, py + 10 + HINT_HEIGHT * propCount);
            propCount++;
        }
    }

    /**
     * Builds a CSS rgba string, e.g. {"0","0","255"} with 0.2 gives "rgba(0,0,255,0.2)".
     */
    private CssColor getCssColor(String[] rgb, double opacity) {
        String colorCode = "rgba(" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "," + opacity + ")";
        return CssColor.make(colorCode);
    }

    /**
     * Parses a limit percentage; a null value yields null silently, while non-numeric text is
     * logged, reported to the user and also yields null, so callers simply skip that limit.
     */
    private Float getLimit(RepoMountProperties prop, String limitPropertyValue) {
        if (limitPropertyValue == null) {
            return null;
        }
        try {
            return Float.valueOf(limitPropertyValue);
        } catch (NumberFormatException nfe) {
            String message = prop.getName() + " value '" + limitPropertyValue + "' is not a number";
            this.addErrorMessage(message);
            debugLogger.error(message);
            return null;
        }
    }

    /**
     * Holds only the limit properties whose values parse; an absent key means the mount has no
     * such limit, which drawMountLimits skips and isFileReachedLimit reports as not set.
     */
    private EnumMap<VisibleMountPropEnum, Float> getMountLimitMap(MountData mountData) {
        EnumMap<VisibleMountPropEnum, Float> result = new EnumMap<>(VisibleMountPropEnum.class);
        for (VisibleMountPropEnum visibleProp : VisibleMountPropEnum.values()) {
            if (visibleProp.isLimit()) {
                RepoMountProperties prop = visibleProp.getMountProperty();
                Float limit = getLimit(prop, mountData.getProperty(prop));
                if (limit != null) {
                    result.put(visibleProp, limit);
                }
            }
        }
        return result;
    }

    private int getBorderedMountHeight() {
        if (this.zoomMode) {
            return BORDERED_MOUNT_HEIGHT_IN_ZOOM;
        } else {
            return BORDERED_MOUNT_HEIGHT;
        }
    }

    /**
     * Returns the smallest gap between neighbouring limit percentages after sorting: limits 80,
     * 95, 90 sort to 80, 90, 95 with gaps 10 and 5, so 5; fewer than two limits give null, and
     * equal limits give 0.
     */
    private Float getMinLimitDiffInPercent(MountData mountData) {
        List<Float> limitList = new ArrayList<>();
        for (VisibleMountPropEnum visibleProp : VisibleMountPropEnum.values()) {
            if (visibleProp.isLimit()) {
                RepoMountProperties prop = visibleProp.getMountProperty();
                Float limit = getLimit(prop, mountData.getProperty(prop));
                if (limit != null) {
                    limitList.add(limit);
                }
            }
        }

        Collections.sort(limitList);

        Float lastLimit = null;
        Float minLimitDiff = null;
        for (Float limit : limitList) {
            if (lastLimit != null) {
                Float diff = limit - lastLimit;
                if (minLimitDiff == null || minLimitDiff > diff) {
                    minLimitDiff = diff;
                }
            }
            lastLimit = limit;
        }

        return minLimitDiff;
    }

    /**
     * Draws one vertical line per set limit at left + width * limit / 100; with left 20, width 500
     * and limit 80 the line is at x = 420.
     */
    private void drawMountLimits(EmulatedMount eMount, ZoomConversionParam zoomParam) {
        for (VisibleMountPropEnum visibleProp : VisibleMountPropEnum.values()) {
            if (visibleProp.isLimit()) {
                Float limit = eMount.getLimitMap().get(visibleProp);
                if (limit != null) {
                    int limitLeftInPx = eMount.getRect().getLeft() + (int) (eMount.getRect().getWidth() * limit / 100);
                    int limitTopInPx = eMount.getRect().getTop();
                    int limitBotInPx = limitTopInPx + eMount.getRect().getHeight();
                    if (zoomParam.isZoomed()) {
                        // In the zoom window the line's offset from the mount's left, minus the
                        // displayed offset, is scaled horizontally: (420 - 20 - 380) * 4 = 80,
                        // drawn at zoom left + 80; results below 0 or past the window width are
                        // skipped.
                        final int limitOffsetFromZoomDisplayLeft = (int) ((limitLeftInPx - eMount.getRect().getLeft() - zoomParam.getDisplayOffset()) * zoomParam.getHorizontalZoom());
                        if (limitOffsetFromZoomDisplayLeft < 0 || limitOffsetFromZoomDisplayLeft > zoomParam.getZoomRect().getWidth()) {
                            //out of view, no need to show
                            continue;
                        }
                        limitLeftInPx = zoomParam.getZoomRect().getLeft() + limitOffsetFromZoomDisplayLeft;
                        // The zoomed line is stretched to the zoomed mount height, 30 * 1.5 = 45
                        // px.
                        limitBotInPx = limitTopInPx + (int) (eMount.getRect().getHeight() * zoomParam.getVerticalZoom());
                    }
                    context.beginPath();
                    context.setStrokeStyle(CssColor.make(visibleProp.getCssColorCode()));
                    context.moveTo(limitLeftInPx, limitTopInPx);
                    context.lineTo(limitLeftInPx, limitBotInPx);
                    context.stroke();
                    context.closePath();
                }
            }
        }
    }

    // draw file ef with the given rgb color codes
    private void drawFile(EmulatedFile ef, String[] colorCodes, boolean animate) {
        // Unzoomed variant used for the main mount bars.
        drawFile(ef, colorCodes, animate, ZoomConversionParam.NOZOOM());
    }

    // draw file ef with the given rgb color codes
    private void drawFile(EmulatedFile ef, String[] colorCodes, boolean animate, ZoomConversionParam zoomParam) {
        // Opacity fades in with the frame for ADD and out for DELETE: at frame 50 both give 0.5 *
        // 50 / 100 = 0.25, and a DELETE at frame 100 is fully transparent.
        double fileColorOpacity = FILE_BG_OPACITY;
        if (AnimationTypeEnum.ADD.equals(ef.getAnimationType())) {
            fileColorOpacity = fileColorOpacity * ef.getAnimationFrame() / 100;
        } else if (AnimationTypeEnum.DELETE.equals(ef.getAnimationType())) {
            fileColorOpacity = fileColorOpacity * (100 - ef.getAnimationFrame()) / 100;
        }

        int fileHeight = ef.getRect().getHeight();   //small files are shown bigger to be visible
        if (zoomParam.getVerticalZoom() > 1) {
            // In the zoom window the file fills the zoomed mount height minus 10 px, 45 - 10 = 35,
            // whatever its own height.
            fileHeight = (int) (MOUNT_HEIGHT * zoomParam.getVerticalZoom()) - 10;
        }

        context.beginPath();
        context.setFillStyle(getCssColor(colorCodes, fileColorOpacity));
        // A moving file is drawn at a linear blend of its source and target positions by frame:
        // from left 100 to 300 at frame 25 gives 100 * 75 / 100 + 300 * 25 / 100 = 150.
        if (AnimationTypeEnum.MOVE.equals(ef.getAnimationType())) {
            //calc file's left and top pos during the animation (between source mount and target mount)
            context.rect(
                    ef.getMoveFrom().getLeft() * (100 - ef.getAnimationFrame()) / 100
                    + ef.getRect().getLeft() * ef.getAnimationFrame() / 100,
                    ef.getMoveFrom().getTop() * (100 - ef.getAnimationFrame()) / 100
                    + ef.getRect().getTop() * ef.getAnimationFrame() / 100,
                    ef.getRect().getWidth() * zoomParam.getHorizontalZoom(), fileHeight
            );
        } else {
            int fileLeft = ef.getRect().getLeft();
            int fileTop = ef.getRect().getTop();
            // Zoomed files are pinned to the zoom window's left edge and dropped 3 px so they sit
            // inside the window frame.
            if (zoomParam.isZoomed()) {
                fileLeft = zoomParam.getZoomRect().getLeft();
                fileTop += 3;
            }
            context.rect(
                    fileLeft,
                    fileTop,
                    ef.getRect().getWidth() * zoomParam.getHorizontalZoom(), fileHeight
            );
        }
        context.fill();

        //draw border
        if (zoomParam.getHorizontalZoom() > 1) {
            context.setStrokeStyle(getCssColor(colorCodes, 1));
            context.stroke();
        }
        context.closePath();

        // Each animated draw advances the frame by animationSpeed; ADD and MOVE end at 100 and
        // return to NONE, while DELETE keeps its frame at 100 or above so makeContent removes the
        // file on its next pass.
        if (animate && !AnimationTypeEnum.NONE.equals(ef.getAnimationType())) {
            ef.setAnimationFrame(ef.getAnimationFrame() + animationSpeed);
            if (ef.getAnimationFrame() >= 100 && !AnimationTypeEnum.DELETE.equals(ef.getAnimationType())) {
                ef.setAnimationFrame(0);
                ef.setAnimationType(AnimationTypeEnum.NONE);
            }
            animateStepNeeded = true;
        }
    }

    /**
     * Draws a magnified window over a mount that follows its last file, with the reserved and free
     * areas, that file, the limits and the covered range as left and right percentages.
     */
    private void drawZoom(String[] repoColorCodes, EmulatedMount eMount, boolean animate) {
        int zoomDisplayLeftOffsetInPx = eMount.getReservedInPx(); //default
        // The window is a quarter of the mount bar, e.g. 125 px for a 500 px mount.
        int zoomRectWidth = eMount.getRect().getWidth() / ZOOM_WINDOW_WIDTH_QUOTIENT;
        int zoomRectHeight = ZOOM_WINDOW_CLIENT_HEIGHT;

        int zoomLeftMin = eMount.getRect().getLeft() + eMount.getReservedInPx();
        int zoomLeftMax = eMount.getRect().getLeft() + eMount.getRect().getWidth() - zoomRectWidth;

        int zoomRectLeft = zoomLeftMin; //default
        // With files present, the window starts at the last file's left edge, and the displayed
        // range starts at that file's offset inside the mount.
        if (eMount.getFileList().size() > 0) {
            EmulatedFile ef = eMount.getFileList().get(eMount.getFileList().size() - 1);
            zoomRectLeft = ef.getRect().getLeft();
            zoomDisplayLeftOffsetInPx = ef.getRect().getLeft() - eMount.getRect().getLeft();
        }

        //force left
        if (zoomRectLeft < zoomLeftMin) {
            zoomRectLeft = zoomLeftMin;
        } //force right
        else if (zoomRectLeft > zoomLeftMax) {
            zoomRectLeft = zoomLeftMax;
        }

        //calculate left percent
        int leftPercent = Math.round(100f * (float) zoomDisplayLeftOffsetInPx / eMount.getRect().getWidth());

        int zoomRectTop = eMount.getRect().getTop();

        Rect zoomRect = new Rect(zoomRectLeft, zoomRectTop, zoomRectWidth, zoomRectHeight);
        ZoomConversionParam zoomParam = new ZoomConversionParam(zoomRect, zoomDisplayLeftOffsetInPx,
                HORIZONTAL_ZOOM, VERTICAL_ZOOM);

        //calculate right percent
        final double zoomWindowDisplayWidth = zoomParam.getZoomRect().getWidth() / zoomParam.getHorizontalZoom();
        // The window shows width / horizontal zoom mount pixels, 125 / 4 = 31.25, so the right
        // label is (200 + 31.25) / 500 rounded, i.e. 46%.
        int rightPercent = Math.round(100f * (float) (zoomDisplayLeftOffsetInPx + zoomWindowDisplayWidth) / eMount.getRect().getWidth());

        CssColor repoColor = getCssColor(repoColorCodes, REPO_BG_OPACITY);
        context.setFillStyle(repoColor);
        // The area is cleared first so the translucent repo tint does not pile up over the main
        // drawing underneath.
        context.clearRect(zoomRectLeft - ZOOM_WINDOW_BORDER, zoomRectTop - ZOOM_WINDOW_BORDER, zoomRectWidth + 2 * ZOOM_WINDOW_BORDER, zoomRectHeight + 2 * ZOOM_WINDOW_BORDER);
        context.setStrokeStyle(CssColor.make(skin.getDefaultFg()));

        context.beginPath();
        context.rect(zoomRectLeft - ZOOM_WINDOW_BORDER, zoomRectTop - ZOOM_WINDOW_BORDER, zoomRectWidth + 2 * ZOOM_WINDOW_BORDER, zoomRectHeight + 2 * ZOOM_WINDOW_BORDER);
        context.fill();
        context.stroke();
        context.closePath();

        //draw mount
        final int zoomedMountHeight = (int) (MOUNT_HEIGHT * zoomParam.getVerticalZoom());
        final int remainingZoomedReservedWidth = (int) (Math.max(0, eMount.getReservedInPx() - zoomDisplayLeftOffsetInPx) * zoomParam.getVerticalZoom());
        final int reservedWidthInZoomWindow = Math.min(remainingZoomedReservedWidth, zoomRectWidth);
        final int remaningZoomedMountWidth = Math.min(eMount.getRect().getWidth() - zoomDisplayLeftOffsetInPx, zoomRectWidth);
        final int freeMountWidthInZoomWindow = Math.min((int) ((remaningZoomedMountWidth - reservedWidthInZoomWindow) * zoomParam.getHorizontalZoom()), zoomRectWidth);

        //unavailable area
        if (eMount.getReservedInPx() > zoomDisplayLeftOffsetInPx) {
            context.beginPath();
            context.setFillStyle(getCssColor(unavailableAreaRgbColor, 1));
            context.setStrokeStyle(CssColor.make(skin.getDefaultFg()));
            context.rect(zoomRectLeft, zoomRectTop, reservedWidthInZoomWindow - 1, zoomedMountHeight);
            context.fill();
            context.stroke();
            context.closePath();
        }
        //free area - draw only if big enough
        if (eMount.getReservedInPx() < zoomDisplayLeftOffsetInPx + zoomRectWidth / 4.0 && freeMountWidthInZoomWindow > 2) {
            context.beginPath();
            context.setFillStyle(CssColor.make(skin.getDefaultBg()));
            context.setStrokeStyle(CssColor.make(skin.getDefaultFg()));
            context.rect(zoomRectLeft + reservedWidthInZoomWindow, zoomRectTop, freeMountWidthInZoomWindow, zoomedMountHeight);
            context.fill();
            context.stroke();
            context.closePath();
        }

        //draw file
        if (eMount.getFileList().size() > 0) {
            drawFile(eMount.getFileList().get(eMount.getFileList().size() - 1), repoColorCodes, animate, zoomParam);
        }

        //draw limits
        drawMountLimits(eMount, zoomParam);

        //draw text
        setFontSize(HINT_FONT_SIZE);
        context.setTextBaseline(Context2d.TextBaseline.BOTTOM);
        context.setTextAlign(Context2d.TextAlign.LEFT);
        context.setFillStyle(CssColor.make(skin.getDefaultFg()));

        context.fillText(leftPercent + "%", zoomRectLeft, zoomRectTop + zoomRectHeight);
        context.setTextAlign(Context2d.TextAlign.RIGHT);
        context.fillText(rightPercent + "%", zoomRectLeft + zoomRectWidth, zoomRectTop + zoomRectHeight);
    }

    /**
     * Rebuilds the whole widget: removes the previous canvas, creates a new one sized to the
     * content and redraws repos, mounts, files, limits, the optional zoom windows and the hint;
     * animate=true advances animation frames as they are drawn.
     */
    private void makeContent(RepoVisualizerBuildMode mode, boolean animate) {

        if (width <= 0) {
            debugLogger.error("FATAL: Panel should be positive! Width parameter=" + width);
            return;
        }

        // Placed after the width check so an unusable width leaves the previous canvas on screen
        // instead of an empty panel.
        clear(); //IMPORTANT: must be under the return clause above
        mainCanvas = Canvas.createIfSupported();
        mainCanvas.setStyleName("RepoVisualizer");
        mainCanvas.addMouseMoveHandler(this);
        mainCanvas.addMouseOutHandler(this);
        CanvasElement e = (CanvasElement) mainCanvas.getCanvasElement();
        context = e.getContext2d();
        // A provisional height just big enough for the "No input" text drawn below when data is
        // null.
        height = 28; //enough space to show an error message
        mainCanvas.setPixelSize(width, height);
        mainCanvas.setCoordinateSpaceWidth(width);
        mainCanvas.setCoordinateSpaceHeight(height);
        this.add(mainCanvas);

        if (data == null) {
            debugLogger.error("FATAL: NULL data!");
            context.setFillStyle(CssColor.make(skin.getDefaultFg()));
            context.fillText("No input", PANEL_BORDER, PANEL_BORDER);
            return;
        }

        int numberOfRepos = 0, numberOfMounts = 0;
        // Once emulation has started only the selected repo is laid out, so selectedRepo must be a
        // key of the repo map by then.
        if (emulationStarted) {
            numberOfRepos = 1;
            numberOfMounts = data.getRepoMap().get(selectedRepo).getMountData().size();
        } else {
            numberOfRepos = data.getRepoMap().size();
            for (Map.Entry<RepoType, RepoData> repoEntry : data.getRepoMap().entrySet()) {
                numberOfMounts += repoEntry.getValue().getMountData().size();
            }
        }

        int repoTextHeight = REPO_FONT_SIZE + 2 * TEXT_BORDER;
        int mountTextHeight = MOUNT_FONT_SIZE + 2 * TEXT_BORDER;
        // Canvas height from the counts: one repo with two mounts, unzoomed, gives 10 + 10 + 28 +
        // 2 * (24 + 40 + 5) = 186 px.
        height = 2 * PANEL_BORDER + numberOfRepos * 2 * REPO_BORDER
                + numberOfRepos * repoTextHeight
                + numberOfMounts * (mountTextHeight + getBorderedMountHeight() + MOUNT_BORDER);
        mainCanvas.setPixelSize(width, height);
        mainCanvas.setCoordinateSpaceWidth(width);
        mainCanvas.setCoordinateSpaceHeight(height);

        int repoWidth = width - 2 * PANEL_BORDER - 2 * REPO_BORDER;
        int mountWidth = width - 2 * PANEL_BORDER - 2 * REPO_BORDER - 2 * MOUNT_BORDER;

        // Mount width in pixels per percent; below 5, i.e. a mount narrower than 500 px (panel
        // width under 530), nothing is drawn.
        double scaleX = mountWidth / 100.0;
        if (scaleX < 5) {
            debugLogger.error("FATAL: width (" + width + ") is too short!");
            return;
        }

        // RESET discards all emulated mounts and files and recomputes minLimitDiff and the mounts
        // from data below.
        if (RepoVisualizerBuildMode.RESET.equals(mode)) {
            emulatedMountMap = new HashMap<>();
            minLimitDiff = null;
            fileCounter = 0;
        }

        int repoCount = 0;
        int actMountCount = 0;
        // repoCount and actMountCount count only drawn repos and mounts, so every vertical offset
        // below is computed from the items above it.
        for (Map.Entry<RepoType, RepoData> repoEntry : data.getRepoMap().entrySet()) {
            //handle emulation

            if (emulationStarted && !repoEntry.getKey().equals(selectedRepo)) {
                continue;        //ignore non selected repo
            }

            int mountsInRepo = repoEntry.getValue().getMountData().size();
            String[] repoColorCodes = repoRgbColorCodeArray[repoCount]; //get rgb color
            CssColor repoColor = getCssColor(repoColorCodes, REPO_BG_OPACITY);   //get css color

            context.beginPath();
            context.setFillStyle(repoColor);
            context.setStrokeStyle(CssColor.make(skin.getDefaultFg()));
            context.rect(PANEL_BORDER + REPO_BORDER,
                    PANEL_BORDER + REPO_BORDER + repoCount * (2 * REPO_BORDER + repoTextHeight) + actMountCount * (mountTextHeight + getBorderedMountHeight() + MOUNT_BORDER),
                    repoWidth, repoTextHeight + mountsInRepo * (mountTextHeight + getBorderedMountHeight() + MOUNT_BORDER));

            context.fill();
            context.stroke();
            context.closePath();

            context.setTextBaseline(Context2d.TextBaseline.TOP);
            context.setTextAlign(Context2d.TextAlign.LEFT);
            setFontSize(REPO_FONT_SIZE);
            context.setFillStyle(CssColor.make(skin.getDefaultFg()));
            String repoTitle = repoEntry.getKey().getDisplay();
            int repoTitleLeft = PANEL_BORDER + REPO_BORDER + TEXT_BORDER;
            int repotitleTop = PANEL_BORDER + REPO_BORDER + TEXT_BORDER
                    + repoCount * (2 * REPO_BORDER + repoTextHeight) + actMountCount * (mountTextHeight + getBorderedMountHeight() + MOUNT_BORDER);

            context.fillText(repoTitle, repoTitleLeft, repotitleTop);

            for (MountData mountData : repoEntry.getValue().getMountData().values()) {
                String actMountId = mountData.getProperty(RepoMountProperties.ID);

                int mountRectLeft = PANEL_BORDER + REPO_BORDER + MOUNT_BORDER;
                // Mount bar top: panel and repo borders, the title rows of this and earlier repos,
                // the border pairs of earlier repos, the rows of earlier mounts, and this mount's
                // own name row.
                int mountRectTop = PANEL_BORDER + REPO_BORDER + TEXT_BORDER
                        + repoCount * 2 * REPO_BORDER + (repoCount + 1) * repoTextHeight
                        + actMountCount * (mountTextHeight + getBorderedMountHeight() + MOUNT_BORDER)
                        + mountTextHeight; //leave space for the mount text

                if (RepoVisualizerBuildMode.RESET.equals(mode)) {
                    // Per-mount smallest limit gap converted from percent to a 0..1 quotient, e.g.
                    // 5 becomes 0.05; the minimum over all mounts is kept.
                    Float minLimitByMount = getMinLimitDiffInPercent(mountData) / 100;
                    if (minLimitDiff == null || minLimitDiff > minLimitByMount) {
                        minLimitDiff = minLimitByMount;
                    }
                    debugLogger.console("Minimum limit diff on mount " + actMountId + " is " + minLimitByMount);

                    String fullSizeText = mountData.getProperty(RepoMountProperties.DISKSIZE);
                    String reservedSizeText = mountData.getProperty(RepoMountProperties.RESERVEDSIZE);

                    // A missing or unparsable size stays 0; parse failures and non-positive or
                    // negative sizes are reported but the mount is still created.
                    long diskSize = 0;
                    if (fullSizeText != null) {
                        try {
                            diskSize = Long.valueOf(fullSizeText);
                        } catch (NumberFormatException ex) {
                            String errorMessage = "Mount " + actMountId + " full disk size value (" + fullSizeText + ") is invalid.";
                            debugLogger.error(errorMessage);
                            this.addErrorMessage(errorMessage);
                        }
                    }

                    long reservedSize = 0;
                    if (reservedSizeText != null) {
                        try {
                            reservedSize = Long.valueOf(reservedSizeText);
                        } catch (NumberFormatException ex) {
                            String errorMessage = "Mount " + actMountId + " reserved disk size value (" + reservedSizeText + ") is invalid.";
                            debugLogger.error(errorMessage);
                            this.addErrorMessage(errorMessage);
                        }
                    }

                    if (diskSize <= 0) {
                        String errorMessage = "Mount " + actMountId + " full disk size is not positive.";
                        debugLogger.error(errorMessage);
                        this.addErrorMessage(errorMessage);
                    }
                    if (reservedSize < 0) {
                        String errorMessage = "Mount " + actMountId + " reserved disk size is negative.";
                        debugLogger.error(errorMessage);
                        this.addErrorMessage(errorMessage);
                    }

                    Rect mountRect = new Rect(mountRectLeft, mountRectTop, mountWidth, MOUNT_HEIGHT);
                    emulatedMountMap.put(actMountId, new EmulatedMount(actMountId, diskSize, reservedSize, mountRect, getMountLimitMap(mountData)));
                } else if (RepoVisualizerBuildMode.RESIZE.equals(mode)) {
                    EmulatedMount eMount = emulatedMountMap.get(actMountId);
                    eMount.resize(new Rect(mountRectLeft, mountRectTop, mountWidth, MOUNT_HEIGHT));
                }

                EmulatedMount eMount = emulatedMountMap.get(actMountId);

                context.setTextBaseline(Context2d.TextBaseline.TOP);
                context.setTextAlign(Context2d.TextAlign.LEFT);
                setFontSize(MOUNT_FONT_SIZE);
                context.setFillStyle(CssColor.make(skin.getDefaultFg()));
                context.fillText(eMount.getName(), PANEL_BORDER + 3 * REPO_BORDER,
                        PANEL_BORDER + REPO_BORDER + TEXT_BORDER + REPO_BORDER + repoCount * 2 * REPO_BORDER
                        + (repoCount + 1) * repoTextHeight + actMountCount * (mountTextHeight + getBorderedMountHeight() + MOUNT_BORDER)
                );

                //unavailable area
                if (eMount.getReservedInPx() > 0) {
                    context.beginPath();
                    context.setFillStyle(getCssColor(unavailableAreaRgbColor, 1));
                    context.setStrokeStyle(CssColor.make(skin.getDefaultFg()));
                    context.rect(mountRectLeft, mountRectTop, eMount.getReservedInPx() - 1, eMount.getRect().getHeight());
                    context.fill();
                    context.stroke();
                    context.closePath();
                }

                //free area
                if (eMount.getReservedInPx() < mountWidth) {
                    context.beginPath();
                    context.setFillStyle(CssColor.make(skin.getDefaultBg()));
                    context.setStrokeStyle(CssColor.make(skin.getDefaultFg()));
                    context.rect(mountRectLeft + eMount.getReservedInPx(), mountRectTop, mountWidth - eMount.getReservedInPx(), eMount.getRect().getHeight());
                    context.fill();
                    context.stroke();
                    context.closePath();
                }

                //remove deleted files
                Iterator<EmulatedFile> iter = eMount.getFileList().listIterator();
                while (iter.hasNext()) {
                    EmulatedFile ef = iter.next();
                    if (AnimationTypeEnum.DELETE.equals(ef.getAnimationType()) && ef.getAnimationFrame() >= 100) {
                        iter.remove(); //it does not throw ConcurrentModificationException
                    }
                }

                //draw all file on this mount
                for (EmulatedFile ef : eMount.getFileList()) {
                    // Files being deleted are drawn grey, all others in the repo's palette colour.
                    if (AnimationTypeEnum.DELETE.equals(ef.getAnimationType())) {
                        drawFile(ef, deletedFileRgbColor, animate);
                    } else {
                        drawFile(ef, repoRgbColorCodeArray[repoCount], animate);
                    }
                }

                drawMountLimits(eMount, ZoomConversionParam.NOZOOM());

                if (zoomMode) {
                    drawZoom(repoColorCodes, eMount, animate);
                }

                actMountCount++;
            }
            repoCount++;
        }

        // The hint is drawn last so it sits on top, and only when no animation is running.
        if (mouseOver && !animating) {
            drawHint();
        }
    }

    /**
     * Decides whether a file's right end has reached the stopAt limit on its mount: offset 0.75
     * plus width 0.06 gives 0.81, which is at or past a limit of 80% (0.80).
     */
    private boolean isFileReachedLimit(EmulatedFile file)
    {
        if (file == null || stopAt == null)
        {
            debugLogger.error("Invalid parameters! file=" + (file == null?"NULL":"OK") +
                    " stopAt=" + (stopAt  == null ? "NULL":stopAt.name()));
            return false;
        }

        Float limitPercent = file.getParentMount().getLimitMap().get(stopAt);
        // A mount without the chosen limit clears stopAt and reports an error, so play continues
        // without a stop condition.
        if (limitPercent == null)
        {
            String errorMessage = "Limit " + stopAt.getMountProperty().getName() +
                    " is NOT set on mount " + file.getParentMount().getName();
            stopAt = null;
            this.addErrorMessage(errorMessage);
            debugLogger.error(errorMessage);
            return false;
        }

        final float limitQuotient = limitPercent / 100;
        final float fileEndQuotient = file.getOffsetQuotient() + file.getWidthQuotient();

        return fileEndQuotient >= limitQuotient;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Delegates to the mount, which places the file and returns it, then logs an ADD_FILE message.
     */
    private EmulatedFile addFile(EmulatedMount eMount, String fileName, float fileSizeInQuotient) {
        EmulatedFile ef = eMount.addFile(fileName, fileSizeInQuotient);
        this.addMessage(LogMessageType.ADD_FILE, "added file " + fileName
                + " to mount " + eMount.getName());
        return ef;
    }

    /**
     * Takes the source mount's last file, prepares it for a move to the target, then moves it from
     * the source list to the end of the target list; an empty source is only logged.
     */
    private void moveFile(EmulatedMount sourceMount, EmulatedMount targetMount) {
        if (sourceMount.getFileList().size() < 1) {
            debugLogger.error("Mount " + sourceMount.getName() + " has no files to move!");
            return;
        }

        final int lastFileIndex = sourceMount.getFileList().size() - 1;
        EmulatedFile ef = sourceMount.getFileList().get(lastFileIndex);
        ef.prepareMoveTo(targetMount);
        sourceMount.getFileList().remove(lastFileIndex);
        targetMount.getFileList().add(ef);
        this.addMessage(LogMessageType.MOVE_FILE, "moved file " + ef.getName()
                + " from mount " + sourceMount.getName() + " to mount " + targetMount.getName());
    }

    /**
     * Only starts the delete animation; the file stays in its mount's list until makeContent finds
     * its frame at 100 or more.
     */
    private void deleteFile(EmulatedFile ef) {
        ef.prepareDelete();
        this.addMessage(LogMessageType.DELETE_FILE, "deleted file " + ef.getName());
    }

    /**
     * Passes each file that is neither deleting nor moving to prepareMoveTo with its own mount;
     * files already deleting or moving are left alone.
     */
    private void postProcessDelete(EmulatedMount mount) {
        for (EmulatedFile ef : mount.getFileList()) {
            if (!AnimationTypeEnum.DELETE.equals(ef.getAnimationType()) && !AnimationTypeEnum.MOVE.equals(ef.getAnimationType())) {
                ef.prepareMoveTo(mount);
            }
        }
    }

    /**
     * Adds one file to the first mount in iteration order and starts the timer if it is idle; if
     * the timer is already running, its next tick draws the new file.
     */
    public void step() {
        emulationStarted = true;
        EmulatedMount eMount = emulatedMountMap.values().iterator().next();
        addFile(eMount, genFileName(eMount), genFileSizeInQuotient());

        if (!animating) {
            timer.schedule(timerDuration);
        }
    }

    /**
     * Turns on continuous play; the timer adds a file every fifth tick until stop(), reset() or
     * the stop condition ends it.
     */
    public void play() {
        emulationStarted = true;
        playingEmulation = true;

        if (!animating) {
            timer.schedule(timerDuration);
        }
    }

    /**
     * Sets the frame step and tick interval; X64 steps frames by 48, so an add animation ends in
     * three ticks (48, 96, 144), while the default 12 per tick at 160 ms takes nine ticks.
     */
    public void setPlaySpeed(PlaySpeedEnum speedOption) {
        switch (speedOption) {
            case X4:
                animationSpeed = DEFAULT_ANIMATION_SPEED;
                timerDuration = 40;
                break;
            case X16:
                animationSpeed = DEFAULT_ANIMATION_SPEED;
                timerDuration = 10;
                break;
            case X64:
                animationSpeed = DEFAULT_ANIMATION_SPEED * 4;
                timerDuration = 10;
                break;
            case X128:
                animationSpeed = DEFAULT_ANIMATION_SPEED * 8;
                timerDuration = 10;
                break;
            default:
                animationSpeed = DEFAULT_ANIMATION_SPEED;
                timerDuration = DEFAULT_TIMER_DURATION;
                break;
        }
        debugLogger.console("option: " + speedOption.name() + " animationSpeed="
                + animationSpeed + " timerDuration=" + timerDuration);
    }

    public void setStopAtCondition(VisibleMountPropEnum mountProp) {
        this.stopAt = mountProp;
        debugLogger.console(" stop at: " + (mountProp==null?"-":mountProp));
    }

    /**
     * Only stops new files; the timer keeps running until the current animations finish.
     */
    public void stop() {
        playingEmulation = false;
    }

    /**
     * Cancels the timer, clears play state and messages and rebuilds from data; stopAt, zoomMode
     * and the speed settings are kept.
     */
    public void reset() {
        if (this.timer != null) {
            this.timer.cancel();
        }

        this.emulationStarted = false;
        this.playingEmulation = false;
        this.animating = false;

        this.clearMessages();
        makeContent(RepoVisualizerBuildMode.RESET, false);
    }

    //move the last file from the first mount to the second one
    // and delete the first 3 files of the first mount
    public void checkOverload() {
        // Refuses to start while the counter from an earlier run is still counting up in the
        // timer.
        if (checkOverloadPercent > -1) {
            debugLogger.console("checkOverload is already running!");
            return;
        }
        Iterator<EmulatedMount> it = emulatedMountMap.values().iterator();
        final EmulatedMount sourceMount = it.next();
        final EmulatedMount targetMount = it.next();

        // A move happens only when the source holds at least two files; the three deletions then
        // need more than four files left, e.g. six files become five after the move, and indices
        // 0, 1 and 2 are marked.
        if (sourceMount.getFileList().size() > 1) { //make sure there is a file for delete
            moveFile(sourceMount, targetMount);
        }
        if (sourceMount.getFileList().size() > 4) {
            deleteFile(sourceMount.getFileList().get(0));
            deleteFile(sourceMount.getFileList().get(1));
            deleteFile(sourceMount.getFileList().get(2));
            postProcessDelete(sourceMount); //normally we wait the action to be finished and check the mount
        }
        checkOverloadPercent = 0;
    }

    /**
     * Uses RESIZE because zoom changes the mount row height and therefore every position, while
     * keeping the emulated files.
     */
    public void toggleZoom() {
        zoomMode = !zoomMode;
        makeContent(RepoVisualizerBuildMode.RESIZE, false);
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Records the cursor position for the hint; during animation the timer's own redraws are left
     * to run.
     */
    @Override
    public void onMouseMove(MouseMoveEvent event) {
        mouseOver = true;
        mousePos = new Coord(event.getX(), event.getY());
        if (!animating) {
            makeContent(RepoVisualizerBuildMode.REDRAW, false);
        }
    }

    /**
     * Redraws without the hint once the pointer leaves the canvas.
     */
    @Override
    public void onMouseOut(MouseOutEvent event) {
        mouseOver = false;
        makeContent(RepoVisualizerBuildMode.REDRAW, false);
    }

    /**
     * Width is the panel's offset width minus 40 px; the first RESET pass here creates the mounts
     * that later builds reuse.
     */
    @Override
    protected void onAttach() {
        super.onAttach();
        debugLogger.console("onAttach: set panel width calculating from base panel offset with " + this.getElement().getOffsetWidth());
        this.width = this.getElement().getOffsetWidth() - PANEL_BORDER * 8;
        this.makeContent(RepoVisualizerBuildMode.RESET, false);
    }

    /**
     * Width is the panel's offset width minus 30 px; RESIZE keeps files and only relays out the
     * existing mounts.
     */
    @Override
    public void onResize() {
        debugLogger.console("onResize: set panel width calculating from base panel offset with " + this.getElement().getOffsetWidth());
        this.width = this.getElement().getOffsetWidth() - PANEL_BORDER * 6;
        this.makeContent(RepoVisualizerBuildMode.RESIZE, false);
    }

    public RepoType getSelectedRepo() {
        return selectedRepo;
    }

    public void setSelectedRepo(RepoType selectedRepo) {
        this.selectedRepo = selectedRepo;
    }

    public VisibleMountPropEnum getStopAt() {
        return stopAt;
    }

    //if a message type is not logged, then add it to the ignored messages' array
    public void setMessageLogging(LogMessageType msgType, boolean toBeLogged)
    {
        if (toBeLogged)
        {
            messageLogIgnoreSet.remove(msgType);
        }
        else
        {
            messageLogIgnoreSet.add(msgType);
        }
    }
    
    //check against the ignore list in messageLogIgnoreSet
    public boolean isMessageLogEnabled(LogMessageType msgType)
    {
        return !(messageLogIgnoreSet.contains(msgType));
    }
}
