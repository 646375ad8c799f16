/*
 * Base for the app's activities. onCreate sets the context fields and a ProcessDialog, then calls
 * the subclass hooks initContentView and initViews in that order, so a layout can be set before
 * views are looked up. It meets IBase by sending progress calls to the shared dialog and toasts to
 * Toast. It also offers throttled click streams and wraps the support FragmentManager in add,
 * replace, remove, show and hide helpers that each commit their own transaction. The lifecycle
 * subject is completed and cleared in onDestroy.
 */
package com.lorverex.gameplanet.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.lorverex.gameplanet.base.interfaces.IBase;
import com.lorverex.gameplanet.utils.ProcessDialog;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends BaseFragmentActivity implements IBase {

  /**
   * Serialized so onNext calls from several threads reach subscribers one at a time. It is set to
   * null in onDestroy, so any read after that point must expect null.
   */
  public Subject<Integer> lifecycle = PublishSubject.<Integer>create().toSerialized();
  FragmentManager fragmentManager;
  protected Context mContext;
  protected Activity mActivity;
  protected ProcessDialog processDialog;
  protected final String TAG = getClass().getSimpleName();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.mActivity = this;
    this.mContext = this;
    // Created before the hooks run, so subclasses can call showProgress from initViews.
    this.processDialog = new ProcessDialog(this);

    initContentView();
    initViews();
  }

  @Override public void showProgress(String msg) {
    this.processDialog.showDialog(false, msg);
  }

  @Override public void showProgress(String msg, boolean cancelable) {
    this.processDialog.showDialog(cancelable, msg);
  }

  @Override public void hideProgress() {
    this.processDialog.dismiss();
  }

  @Override public void showToast(String msg) {
    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
  }

  public abstract void initContentView();

  public abstract void initViews();

  // 1000 毫秒 throttle
  public Observable<Object> rxViewClicks(View view) {
    // After a tap passes, further taps within the next 1000 ms are dropped, so a double tap opens
    // one screen.
    return RxView.clicks(view)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .compose(bindUntilDestroy());
  }

  public void closeActivity() {
    ActivityCompat.finishAfterTransition(this);
  }

  @Override
  public void ShowLogger(Object obj) {

  }

  @Override
  public void ShowLogger(String msg) {

  }

  public FragmentManager getBaseFragmentManager() {
    // Cached on first use, so all the helpers share one manager.
    if (fragmentManager == null) {
      fragmentManager = getSupportFragmentManager();
    }
    return fragmentManager;
  }

  public FragmentTransaction getFragmentTransaction() {
    return getBaseFragmentManager().beginTransaction();
  }

  public void replace(int id, BaseFragment fragment) {
    replaceFragment(id, fragment, false);
  }

  /**
   * Each helper builds and commits its own transaction, so two calls make two separate commits.
   * With addToBackStack, Back undoes the replace.
   */
  public void replaceFragment(int id, BaseFragment fragment, boolean addToBackStack) {
    FragmentTransaction transaction = getFragmentTransaction();
    transaction.replace(id, fragment);
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    transaction.commit();
  }

  public void addFragment(int id, Fragment fragment) {
    FragmentTransaction transaction = getFragmentTransaction();
    transaction.add(id, fragment);
    transaction.commit();
  }

  public void addFragment(int id, Fragment fragment, String tag) {
    FragmentTransaction transaction = getFragmentTransaction();
    transaction.add(id, fragment, tag);
    transaction.commit();
  }

  public void removeFragment(Fragment fragment) {
    FragmentTransaction transaction = getFragmentTransaction();
    transaction.remove(fragment);
    transaction.commit();
  }

  public void showFragment(Fragment fragment) {
    // Skipped when the fragment is already visible, so no empty transaction is committed.
    if (fragment.isHidden()) {
      FragmentTransaction ft = getFragmentTransaction();
      ft.show(fragment);
      ft.commit();
    }
  }

  public void hideFragment(Fragment fragment) {
    if (!fragment.isHidden()) {
      FragmentTransaction ft = getFragmentTransaction();
      ft.hide(fragment);
      ft.commit();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // The null check turns a repeated onDestroy into a no-op. Completing first ends every
    // subscriber before the field is dropped.
    if (lifecycle != null) {
      lifecycle.onComplete();
      lifecycle = null;
    }
  }
}
