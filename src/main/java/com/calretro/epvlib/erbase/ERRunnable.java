package com.calretro.epvlib.erbase;

/**
 * <p>Title: ERRunnable</p>
 * <p>Description: 실행 가능한 작업의 일반화틀</p>
 */
public class ERRunnable {
	  /**
	   * Does nothing by default.
	   */
	  public void Run() {}
}
