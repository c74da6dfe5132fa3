package com.fenlavex.doctor;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
