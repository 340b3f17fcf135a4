package eu.belvelio.shortcuts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Name is prefixed with the flavored application ID, the same value as
     * BuildConfig.APPLICATION_ID.
     */
    public static final String C2D_MESSAGE="eu.belvelio.shortcuts.kn.permission.C2D_MESSAGE";
  }
}
