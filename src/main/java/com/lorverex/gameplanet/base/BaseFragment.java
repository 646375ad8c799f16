/*
 * Base for the app's support fragments, built on RxFragment so Rx streams can end at fragment
 * lifecycle events. onCreate hands arguments to managerArgument and makes the ProcessDialog.
 * onCreateView inflates getLayoutRes and runs initViews once, then reuses that view on later
 * calls. Toast and logger calls reach the host BaseActivity only while the fragment is added and
 * not being removed, and the BindHelper methods map onto RxFragment's transformers.
 */
package com.lorverex.gameplanet.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorverex.gameplanet.base.interfaces.BindHelper;
import com.lorverex.gameplanet.base.interfaces.IBase;
import com.lorverex.gameplanet.utils.ProcessDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public abstract class BaseFragment extends RxFragment implements IBase,BindHelper {

  protected ProcessDialog processDialog;
  private View view;
  private BaseActivity mActivity;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // managerArgument runs only when arguments were set, so subclasses may read getArguments
    // without a null check.
    if (getArguments() != null) {
      managerArgument();
    }
    processDialog = new ProcessDialog(getContext());
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The first call inflates and wires the view. Later calls return the same view and skip
    // initViews, so the listeners and field values set there survive a view rebuild.
    if (view == null) {
      view = getCreateView(inflater, container);
      initViews(view);
    } else {
      // A View can have only one parent, so the cached view is detached from its old container
      // before the system adds it again.
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }
    }
    return view;
  }

  protected abstract void managerArgument();

  public abstract void initViews(View view);

  public abstract int getLayoutRes();


  private View getCreateView(LayoutInflater inflater, ViewGroup container) {
    // attachToRoot is false because the fragment system adds the returned view to the container
    // itself.
    return inflater.inflate(getLayoutRes(), container, false);
  }



  public BaseActivity getBaseActivity() {
    if (mActivity == null) {
      // The cast throws ClassCastException if the host is not a BaseActivity. A null result is not
      // cached, so the lookup is retried on the next call.
      mActivity = (BaseActivity) getActivity();
    }
    return mActivity;
  }

  private boolean getStatus() {
    // True only between attach and the start of removal, so messages from late callbacks are
    // dropped.
    return isAdded() && !isRemoving();
  }

  @Override public void showProgress(String msg) {
    processDialog.showDialog(false, msg);
  }

  @Override public void hideProgress() {
    processDialog.dismiss();
  }

  @Override public void showToast(String msg) {
    if (!getStatus()) {
      return;
    }
    BaseActivity activity = getBaseActivity();
    if (activity != null) {
      activity.showToast(msg);
    }
  }

  @Override
  public void showProgress(String msg, boolean cancelable) {

  }

  @Override
  public void ShowLogger(Object obj) {
    if (!getStatus()){
      return;
    }
    BaseActivity activity = getBaseActivity();
    if (activity != null) {
      activity.ShowLogger(obj);
    }
  }

  @Override
  public void ShowLogger(String msg) {
    if (!getStatus()){
      return;
    }
    BaseActivity activity = getBaseActivity();
    if (activity != null) {
      activity.ShowLogger(msg);
    }
  }


  // 1000 毫秒 throttle
  public Observable<Object> rxViewClicks(View view) {
    // The stream ends at DESTROY, since the view and its listeners are kept for the fragment's
    // life. Taps within one second of a passed tap are dropped.
    return RxView.clicks(view)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .compose(bindUntilDestroy());
  }

  @Override
  public <T> LifecycleTransformer<T> bindLifecycle() {
    return this.bindToLifecycle();
  }

  @Override
  public <T> LifecycleTransformer<T> bindUntil(@NonNull FragmentEvent event) {
    return this.bindUntilEvent(event);
  }

  @Override
  public <T> LifecycleTransformer<T> bindUntil(@NonNull ActivityEvent event) {
    return null;
  }

  /**
   * Ends the stream at FragmentEvent.DESTROY, when the fragment goes: its view is reused.
   */
  public <T> LifecycleTransformer<T> bindUntilDestroy() {
    return bindUntilEvent(FragmentEvent.DESTROY);
  }

}
