/*
 * Declares a subclass of JSObjectApplet that adds no members of its own.
 */
package com.lorvoria.editlive.windows;

import com.lorvoria.editlive.applets.JSObjectApplet;

public class EditLiveJava extends JSObjectApplet
{
}
