/*
 * Lets a login display accept the handler that receives its form submissions.
 */
package com.calretro.pacs.evo.client.pages.login;

public interface HasLoginFormSubmitHandler {
   public void addLoginHandler(LoginFormSubmitHandler parserHandler);
}
