package com.lorvoria.h.c.a;

/**
 * The result of an action that gives no value: one shared instance under several names.
 */
public final class ActionResult {
  public static final ActionResult DONE = new ActionResult();
  public static final ActionResult INSTANCE = DONE;
  public static final ActionResult COMPLETED = DONE;
  public static final ActionResult EMPTY = DONE;
  public static final ActionResult ACTION_SUCCESSFUL = DONE;
  public static final ActionResult UNIT = DONE;

  private ActionResult() {
  }

  @Override
  public String toString() {
    return "ActionResult";
  }
}
