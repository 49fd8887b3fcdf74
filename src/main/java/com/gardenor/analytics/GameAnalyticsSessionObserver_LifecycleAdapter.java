/*
 * Forwards lifecycle events to a GameAnalyticsSessionObserver: ON_START calls onSessionStart and
 * ON_STOP calls onSessionEnd. Calls flagged onAny and all other events do nothing. When a logger
 * is given, it must approve each call, and a false answer skips it.
 */
package com.gardenor.analytics;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GameAnalyticsSessionObserver_LifecycleAdapter implements GeneratedAdapter {
  final GameAnalyticsSessionObserver mReceiver;

  GameAnalyticsSessionObserver_LifecycleAdapter(GameAnalyticsSessionObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onSessionStart", 1)) {
        mReceiver.onSessionStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onSessionEnd", 1)) {
        mReceiver.onSessionEnd();
      }
    }
  }
}
