/*
 * Stages of the multilevel confirmation: choose a target, enter a code, then show the result.
 */
package com.calretro.pacs.evo.client.pages.multilevelconfirm;

public enum MultilevelConfirmState {
	SELECT_TARGET,
	CONFIRM_CODE,
	RESULT;
}
