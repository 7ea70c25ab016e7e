/*
 * HeartBeatInfo component that decides which heartbeat to report for an SDK and delegates storing
 * and draining heartbeats to DefaultHeartBeatInfo. Storage comes through a Lazy wrapping the
 * provider from class a, so HeartBeatInfoStorage.getInstance is not called until the provider is
 * first asked for it. b registers the component so the container builds it from Context and the
 * set of HeartBeatConsumer instances.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements HeartBeatInfo {
  /**
   * Names each executor thread so background heartbeat work can be identified in thread dumps.
   */
  private static final ThreadFactory b = d_2::access$1900;

  private Provider<HeartBeatInfoStorage> a_4;

  // Storing and draining the stored beats, which this copy has no code for, go to the library's own
  // DefaultHeartBeatInfo over the same storage, consumers and executor.
  private final HeartBeatInfo stored;

  d_2(Context context, final Set<HeartBeatConsumer> consumers) {
    this(
        new Lazy<HeartBeatInfoStorage>(com.google.firebase.heartbeatinfo.a.a(context)),
        consumers,
        new ThreadPoolExecutor(
            0 /*corepoolsize*/,
            1 /*maxpoolsize*/,
            30 /*keepalive time*/,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            b));
  }

  d_2(Provider<HeartBeatInfoStorage> storage, final Set<HeartBeatConsumer> consumers, Executor backgroundExecutor) {
    this.a_4 = storage;
    this.stored = new DefaultHeartBeatInfo(storage, consumers, backgroundExecutor);
  }

  /**
   * Registers HeartBeatInfo with a required Context and the set of all HeartBeatConsumer consumers
   * as dependencies.
   */
  public static Component<HeartBeatInfo> b() {
    Component.Builder builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.setOf(HeartBeatConsumer.class));
    builder.factory(d_2::access$1700);
    return builder.build();
  }

  static HeartBeatInfo access$1700(ComponentContainer container) {
    return new d_2(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
  }

  static HeartBeatInfoStorage access$1800(Context context) {
    return HeartBeatInfoStorage.getInstance(context);
  }

  static Thread access$1900(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }

  @Override
  public HeartBeatInfo.HeartBeat getHeartBeatCode(String sdkName) {
    long currentTime = System.currentTimeMillis();
    // Both storage checks always run with the same timestamp, even when the first returns false.
    boolean sdkBeat = this.a_4.get().shouldSendSdkHeartBeat(sdkName, currentTime);
    boolean globalBeat = this.a_4.get().shouldSendGlobalHeartBeat(currentTime);
    // True for both gives COMBINED, only global gives GLOBAL, only the SDK gives SDK, and neither
    // gives NONE.
    if (sdkBeat && globalBeat) {
      return HeartBeatInfo.HeartBeat.COMBINED;
    } else if (globalBeat) {
      return HeartBeatInfo.HeartBeat.GLOBAL;
    } else if (sdkBeat) {
      return HeartBeatInfo.HeartBeat.SDK;
    } else {
      return HeartBeatInfo.HeartBeat.NONE;
    }
  }

  @Override
  public Task<Void> storeHeartBeatInfo(String sdkName) {
    return stored.storeHeartBeatInfo(sdkName);
  }

  @Override
  public Task<List<HeartBeatResult>> getAndClearStoredHeartBeatInfo() {
    return stored.getAndClearStoredHeartBeatInfo();
  }
}
