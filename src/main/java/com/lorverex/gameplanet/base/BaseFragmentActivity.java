package com.lorverex.gameplanet.base;

import android.support.annotation.NonNull;

import com.lorverex.gameplanet.base.interfaces.BindHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Support activity with RxLifecycle: hands out transformers that end a stream at one of its
 * lifecycle events.
 */
public abstract class BaseFragmentActivity extends RxAppCompatActivity implements BindHelper {

  @Override
  public <T> LifecycleTransformer<T> bindLifecycle() {
    return this.bindToLifecycle();
  }

  @Override
  public <T> LifecycleTransformer<T> bindUntil(@NonNull FragmentEvent event) {
    return null;
  }

  @Override
  public <T> LifecycleTransformer<T> bindUntil(@NonNull ActivityEvent event) {
    return this.bindUntilEvent(event);
  }

  /**
   * Ends the stream at ActivityEvent.DESTROY.
   */
  public <T> LifecycleTransformer<T> bindUntilDestroy() {
    return bindUntilEvent(ActivityEvent.DESTROY);
  }
}
