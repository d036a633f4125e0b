package com.calretro.pacs.evo.client.pages.settings.stateseditor;

/**
 * Maps the state range (rangeMinimum to rangeMaximum) onto the pixels of the state slider's
 * scale, for the one slider bar shown at a time. The range is cut into maxValue steps of
 * oneStepValue values each (the last step may be shorter); a taller range than the window allows
 * gets a larger step. Positions are pixels from the top of the scale (the start position), from 0
 * to absMaxLength.
 */
class StateSliderCalculator {

	private static StateSliderCalculator instance;

	private int rangeMinimum;
	private int rangeMaximum;
	private int maxValue;
	private int oneStepValue = 1;
	private int scaleHeight;
	private int startPosition;
	private int absMaxLength;

	private StateSliderCalculator(int maxValue, int rangeMinimum, int scaleHeight) {
		this.maxValue = maxValue;
		this.rangeMinimum = rangeMinimum;
		this.rangeMaximum = rangeMinimum + maxValue;
		this.scaleHeight = scaleHeight;
	}

	/**
	 * Starts the calculator for a slider whose range is maxValue values wide from rangeMinimum,
	 * one value a step.
	 */
	static void instantiateSliderBarCalculator(int maxValue, int rangeMinimum, int scaleHeight, boolean initStep) {
		StateSliderCalculator old = instance;
		instance = new StateSliderCalculator(maxValue, rangeMinimum, scaleHeight);
		if (!initStep && old != null) {
			instance.oneStepValue = old.oneStepValue;
		}
		instance.absMaxLength = calculateAbsMaxLength();
	}

	static boolean isInstanceNull() {
		return instance == null;
	}

	static int getRangeMinimum() {
		return instance.rangeMinimum;
	}

	static int getRangeMaximum() {
		return instance.rangeMaximum;
	}

	static void setRangeMinimum(int rangeMinimum, int scaleHeight) {
		instance.rangeMinimum = rangeMinimum;
		setScaleHeight(scaleHeight);
		instance.absMaxLength = calculateAbsMaxLength();
	}

	static void setRangeMaximum(int rangeMaximum, int scaleHeight) {
		instance.rangeMaximum = rangeMaximum;
		setScaleHeight(scaleHeight);
		instance.absMaxLength = calculateAbsMaxLength();
	}

	/**
	 * Number of steps of the slider.
	 */
	static int getMaxValue() {
		return instance.maxValue;
	}

	static void setMaxValue(int maxValue) {
		instance.maxValue = maxValue;
	}

	/**
	 * Number of steps the range needs with the current step value, -1 for an inverted range.
	 */
	static int calculateMaxValue() {
		int range = instance.rangeMaximum - instance.rangeMinimum;
		if (range < 0) {
			return -1;
		}
		return (range + instance.oneStepValue - 1) / instance.oneStepValue;
	}

	static int getOneStepValue() {
		return instance.oneStepValue;
	}

	static void setOneStepValue(int oneStepValue) {
		instance.oneStepValue = Math.max(1, oneStepValue);
	}

	/**
	 * With init the step goes back to one value, otherwise it grows by one value.
	 */
	static void incrementOrInitOneStepValue(boolean init) {
		if (instance == null) {
			return;
		}
		instance.oneStepValue = init ? 1 : instance.oneStepValue + 1;
	}

	/**
	 * Values in the last step, which is shorter than the others when the range does not divide
	 * into whole steps.
	 */
	static int getLastStepIncrement() {
		int range = instance.rangeMaximum - instance.rangeMinimum;
		int steps = calculateMaxValue();
		if (steps <= 0) {
			return 0;
		}
		return range - (steps - 1) * instance.oneStepValue;
	}

	static void setScaleHeight(int scaleHeight) {
		instance.scaleHeight = scaleHeight;
	}

	static int getStartPosition() {
		return instance.startPosition;
	}

	static void setStartPosition(int startPosition) {
		instance.startPosition = startPosition;
	}

	static void setAbsMaxLength(int absMaxLength) {
		instance.absMaxLength = absMaxLength;
	}

	/**
	 * Pixels the handles can move along the scale: the scale less half a handle, so that a handle
	 * at the range maximum stays on the scale.
	 */
	static int calculateAbsMaxLength() {
		return Math.max(0, instance.scaleHeight - StateWidgetHelper.getDragOffsetHeight() / 2);
	}

	/**
	 * Keeps a position on the scale.
	 */
	static int checkAbsPosition(int absPosition) {
		return Math.max(0, Math.min(instance.absMaxLength, absPosition));
	}

	/**
	 * The range value of the i-th step mark.
	 */
	static int convertSliderValueToRangeValue(int sliderValue) {
		return Math.min(instance.rangeMinimum + sliderValue * instance.oneStepValue, instance.rangeMaximum);
	}

	/**
	 * Position of a range value, rounded to the nearest pixel.
	 */
	static int clcAbsPositionByValue(int value) {
		return clcAbsPositionByValue(value, false);
	}

	/**
	 * Position of a range value; with roundUp the pixel is rounded up, e.g. for the end of a
	 * state. Values outside the range give positions off the scale.
	 */
	static int clcAbsPositionByValue(int value, boolean roundUp) {
		int range = instance.rangeMaximum - instance.rangeMinimum;
		if (range <= 0) {
			return 0;
		}
		double exact = (value - instance.rangeMinimum) * (double) instance.absMaxLength / range;
		return (int) (roundUp ? Math.ceil(exact) : Math.round(exact));
	}

	/**
	 * Range value at a position, snapped to a step.
	 */
	static int clcValueByAbsPosition(int absPosition) {
		return clcValueByAbsPosition(absPosition, true);
	}

	/**
	 * Range value at a position, kept within the range; with toStep it is snapped to the nearest
	 * step mark.
	 */
	static int clcValueByAbsPosition(int absPosition, boolean toStep) {
		int range = instance.rangeMaximum - instance.rangeMinimum;
		if (instance.absMaxLength <= 0 || range <= 0) {
			return instance.rangeMinimum;
		}
		int value = (int) Math.round(absPosition * (double) range / instance.absMaxLength);
		if (toStep) {
			value = (int) Math.round(value / (double) instance.oneStepValue) * instance.oneStepValue;
		}
		value = Math.max(0, Math.min(range, value));
		return instance.rangeMinimum + value;
	}
}
