package com.lorvoria.threading.api;

import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.functional.closures.Effect;

/**
 * Runs an effect later on the editor's task pool.
 */
public class AsyncEffectRunner {

    private AsyncEffectRunner() {
    }

    public static void runAsync(final Effect effect) {
        TaskRunner.runAsync(new Runnable() {
            public void run() {
                effect.perform();
            }
        });
    }
}
