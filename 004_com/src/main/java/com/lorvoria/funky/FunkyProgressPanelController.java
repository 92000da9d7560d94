/*
 * Turns load-progress events into percentages shown on a FunkyProgressPanel. It logs each step and
 * updates the panel only after the running total has moved by more than five since the last
 * update.
 */
package com.lorvoria.funky;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Container;

public class FunkyProgressPanelController implements EventListener
{
    private final Log log;
    private final FunkyProgressPanel panel;
    private int currProgress;
    private int lastDisplayed;

    public FunkyProgressPanelController(String productName) {
        // Uses the ELJApplet class as the logger category, caching it in the static field the
        // first time it is needed.
        log = LogFactory.getLog((elJAppletClass != null) ? elJAppletClass : (elJAppletClass = new ELJApplet[0].getClass().getComponentType()));
        panel = new FunkyProgressPanel(productName);
    }

    public Container getPanel()
    {
        return panel;
    }

    public void updateLoadProgress(int progressIncrement, String message)
    {
        currProgress += progressIncrement;
        int percent = adjustPercent();
        logProgress(message, percent);

        // Throttles panel updates: with steps of 3 starting from 0, totals 3 and 6 give
        // differences of 3 and 6, so only 6 is shown and becomes lastDisplayed.
        if ((currProgress - lastDisplayed) > 5) {
        	lastDisplayed = currProgress;
            panel.setCurrentValue(percent);
        }
    }

    private int adjustPercent()
    {
        final int maxProgress = 100;
        double actual = ((double) currProgress) / ((double) maxProgress) * 100D;
        // The total already counts in percent, so 37 gives 37; any total of 99 or more shows 99,
        // so 120 gives 99.
        return (int) Math.min(99, actual);
    }

    private void logProgress(String message, final int percent)
    {
        if (log.isDebugEnabled() && (message.length() > 0))
        {
            log.debug("Load progress: " +percent+ "% " + message);
        }
    }

    public void raiseEvent(TextEvent e)
    {
        // 83 is the load progress event
        if(e.getActionCommand() == 83) {
            updateLoadProgress(e.getExtraInt(), e.getExtraString());
        }
    }

    static Class elJAppletClass;
}
