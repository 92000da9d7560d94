/*
 * Task whose perform logs a debug message with a fresh stack trace and then executes an
 * ApiDisableCommand through the owner's outer commands object.
 */
package com.lorvoria.editlive;

import com.lorvoria.editlive.ui.ApiDisableCommand;
import com.lorvoria.functional.core.Task;

final class CrashShutdownTask extends Task {
    private ELJBean$2 owner;

    CrashShutdownTask(ELJBean$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void perform() {
        ELJBean.log.debug("EditLive 'crashed'. Turning off ELJBean APIs. ", new Exception());
        this.owner.outer.commands.execute(new ApiDisableCommand());
    }
}
