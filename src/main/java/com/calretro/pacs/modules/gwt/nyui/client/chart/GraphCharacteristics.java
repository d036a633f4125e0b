package com.calretro.pacs.modules.gwt.nyui.client.chart;

import java.io.Serializable;

/**
 * This class keeps some values like max and min of a graph.
 */
public class GraphCharacteristics implements Serializable {
	
	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The first index != null.
	 */
	private Integer firstIndex;
	/**
	 * The first value != null.
	 */
	private Double firstValue;
	/**
	 * The last index != null.
	 */
	private Integer lastIndex;
	/**
	 * The last value != null.
	 */
	private Double lastValue;
	/**
	 * The index of the min value.
	 */
	private Integer minIndex;
	/**
	 * The min value.
	 */
	private Double minValue;
	/**
	 * The index of the max value.
	 */
	private Integer maxIndex;
	/**
	 * The max value.
	 */
	private Double maxValue;
	
	/**
	 * This method updates the characteristics.
	 * 
	 * @param index index to set
	 * @param value the value to check
	 */
	public void update(final Integer index, final Double value) {
		// Null values are ignored, so index and value fields stay null until a non-null value is
		// seen.
		if (value != null) {
			// Strict comparisons keep the first index among equal minimum or maximum values.
			if ((minValue == null) || (minValue > value)) {
				minValue = value;
				minIndex = index;
			}
			if ((maxValue == null) || (maxValue < value)) {
				maxValue = value;
				maxIndex = index;
			}
			// The first index is set only once, while the last is overwritten each time, so calls
			// must come in ascending index order for first and last to hold.
			if (firstIndex == null) {
				firstIndex = index;
				firstValue = value;
			}
			lastIndex = index;
			lastValue = value;
		}
	}

	/**
	 * @return the firstIndex
	 */
	public Integer getFirstIndex() {
		return firstIndex;
	}

	/**
	 * @return the firstValue
	 */
	public Double getFirstValue() {
		return firstValue;
	}

	/**
	 * @return the lastIndex
	 */
	public Integer getLastIndex() {
		return lastIndex;
	}

	/**
	 * @return the lastValue
	 */
	public Double getLastValue() {
		return lastValue;
	}

	/**
	 * @return the minIndex
	 */
	public Integer getMinIndex() {
		return minIndex;
	}

	/**
	 * @return the minValue
	 */
	public Double getMinValue() {
		return minValue;
	}

	/**
	 * @return the maxIndex
	 */
	public Integer getMaxIndex() {
		return maxIndex;
	}

	/**
	 * @return the maxValue
	 */
	public Double getMaxValue() {
		return maxValue;
	}
	
	
}
