/*
 * Calls a named function in the page's JavaScript by passing a task to an object borrowed from the
 * editor's thread pool, so the work happens inside that task and not on the caller's stack. The
 * task picks one route by platform flags and by what getJSObject returns: an Ingeniux shortcut for
 * a single argument, an AppleScript script when the object is a String, a JSObject eval of a built
 * script for Safari or Netscape, or JSObject.call with raw or pre-escaped arguments chosen by user
 * agent. Errors are printed or logged and never reach the caller.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.osx.ASCallback;

import netscape.javascript.JSObject;

/**
 * A class to deal with calling back to the user's JavaScript.
 *
 */
public class CallbackUtils
{
   private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.CallbackUtils");

   /**
    * Calls the given function in the user's JavaScript with the given arguments.
    */
   public static void callback(final EditorCommandHandler edCommand, final String function, final String[] args)
   {
      ThreadPool pool = edCommand.getThreadPool();
      // The task reads args and edCommand when it runs, and the last branch below overwrites
      // entries of args, so the caller's array is changed.
      pool.borrowObject().setTask(new Runnable()
      {
         public void run()
         {
            if (EditorCommandHandler.IS_INGENIUX && args.length == 1)
            {
               // iframe callback
               ASCallback.doIngeniuxCallback(edCommand, args[0]);
               return;
            }

            // A String JS object selects the AppleScript route; a null object matches neither
            // branch and the callback is skipped without any message.
            if (edCommand.getJSObject() instanceof String)
            {
               try
               {
                  // call the JavaScript via applescript
                  StringBuffer buf = new StringBuffer();
                  buf.append(function);

                  buf.append("(");
                  // For function f and args {"a", "b"} this builds f("a", "b"); followed by a
                  // newline, with each argument escaped inside its quotes.
                  for (int i = 0; i < args.length; i++)
                  {
                     buf.append("\"");
                     edCommand.escapeForJavaScript(args[i], buf);
                     buf.append("\"");
                     if (i + 1 < args.length)
                        buf.append(", ");
                  }
                  buf.append(");\n");

                  ASCallback.doCallback(edCommand, buf.toString());
               }
               catch (Exception exp)
               {
                  System.err.println("Error while running AppleScript: ");
                  exp.printStackTrace();
               }
            }
            else if (edCommand.getJSObject() != null)
            {
               try
               {
                  // call the JavaScript
                  JSObject jsObject = (JSObject) edCommand.getJSObject();
                  // Both Safari and Netscape take this branch ahead of the user agent tests, so
                  // their calls always go through eval with escaped string arguments.
                  if (EditorCommandHandler.IS_SAFARI || EditorCommandHandler.IS_NETSCAPE)
                  {
                     // build the call as a script with escaped arguments and evaluate it.
                     StringBuffer call = new StringBuffer(function);
                     call.append("(");

                     for (int i = 0; i < args.length; i++)
                     {
                        call.append("\"");
                        edCommand.escapeForJavaScript(args[i], call);
                        call.append("\"");
                        if (i + 1 < args.length)
                           call.append(", ");
                     }
                     call.append(");");
                     log.debug("Calling: " + call);
                     jsObject.eval(call.toString());
                  }
                  else if (edCommand.getUserAgent().toLowerCase().indexOf("msie") >= 0 || edCommand.getUserAgent().toLowerCase().indexOf("mozilla/4") < 0)
                  {
                     // the user agent doesn't need escapeForJavaScript.
                     // call the JavaScript function
                     jsObject.call(function, args);

                  }
                  else
                  {
                     // otherwise the arguments need escaping first
                     for (int i = 0; i < args.length; i++)
                     {
                        StringBuffer sbTemp = new StringBuffer();
                        edCommand.escapeForJavaScript(args[i], sbTemp);
                        // Replaces the argument in the caller's array with its escaped form before
                        // the call.
                        args[i] = sbTemp.toString();
                     }

                     jsObject.call(function, args);
                  }
               }
               catch (Exception e)
               {
                  // Failures are only logged at debug level, so the caller gets no sign that the
                  // callback failed.
                  log.debug("Error while performing callback.", e);
               }
            }
         }
      });
   }
}
