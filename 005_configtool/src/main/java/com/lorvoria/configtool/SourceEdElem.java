package com.lorvoria.configtool;

/**
 * Model to hold information on the source code editor option
 */
public class SourceEdElem
  {
    private boolean showBodyOnly = false;

    public void setBodyOnly(boolean body)
      {
	    showBodyOnly = body;
      }

    /**
     * Any string other than "true", in any letter case, gives false. A null string throws.
     */
    public void setBodyOnly(String s)
      {
	    showBodyOnly = s.equalsIgnoreCase("true");
      }

    public boolean getBodyOnly()
      {
	    return showBodyOnly;
      }
  }
