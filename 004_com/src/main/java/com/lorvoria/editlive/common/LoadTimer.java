/*
 * Declares a timer for a loading operation. Callers start it, report progress (optionally naming
 * the activity), stop it, and set a minimum crash timeout in seconds.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;

public interface LoadTimer 
{

    public abstract void start();
    public abstract void setMinCrashTimeout(int seconds);
    public abstract int getMinCrashTimeout();
    public abstract boolean isLoading();
    public abstract void progress();
    public abstract void progress(String activity);
    public abstract void stop();
    public abstract void stop(boolean showLog);

    /**
     * Both run overloads take the work as a Thunk and return its result.
     */
    public abstract <T> T run(Effect die, Thunk<T> toRun);
    public abstract <T> T run(Thunk<T> toRun);
}
