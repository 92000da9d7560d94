/*
 * Implements LoadTimer as a no-op that keeps no state, never reports loading, and runs each thunk
 * directly.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;

public class NullLoadTimer implements LoadTimer {

    public void start() { }
	public void setMinCrashTimeout(int timeout) { }
	/**
	 * No timeout is stored, so this throws even after setMinCrashTimeout.
	 */
	public int getMinCrashTimeout() { throw new UnsupportedOperationException(); }
	public boolean isLoading() { return false; }
	public void progress() { }
	public void progress(String activity) { }
	public void stop() { }
	public void stop(boolean b) { }
	/**
	 * The die Effect is ignored; toRun runs immediately on the calling thread.
	 */
	public <T> T run(Effect die, Thunk<T> toRun) { return toRun.get(); }
	public <T> T run(Thunk<T> toRun) { return toRun.get(); }
    
}
