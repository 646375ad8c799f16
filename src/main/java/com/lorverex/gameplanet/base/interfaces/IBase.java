/*
 * Common UI feedback a screen offers: progress dialog, toast and log output.
 */
package com.lorverex.gameplanet.base.interfaces;

public interface IBase {

  void showProgress(String msg);

  void showProgress(String msg, boolean cancelable);

  void hideProgress();

  void showToast(String msg);

  void ShowLogger(Object msg);

  void ShowLogger(String msg);
}
