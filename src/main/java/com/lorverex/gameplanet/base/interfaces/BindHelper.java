/*
 * Lets a component hand out RxLifecycle transformers that end a stream with its lifecycle or at a
 * given fragment or activity event.
 */
package com.lorverex.gameplanet.base.interfaces;

import android.support.annotation.NonNull;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

public interface BindHelper {

   <T> LifecycleTransformer<T> bindLifecycle();

   <T> LifecycleTransformer<T> bindUntil(@NonNull FragmentEvent event);

   <T> LifecycleTransformer<T> bindUntil(@NonNull ActivityEvent event);
}
