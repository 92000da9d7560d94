/*
 * Holds the spell checker settings: a jar location string and two flags, show on download and use
 * not modified, each with a getter and setter.
 */
package com.lorvoria.configtool;

/**
 * Model to hold information on the spell checker option
 */
public class SpellElem
  {
        /**
         * Stays null until setJar or clear runs. clear sets it to the empty string and leaves both
         * flags as they are.
         */
        private String loc;
        private boolean showOnDownload = false;
        private boolean useNotModified = false;

        public String getJar()
          {
                return loc;
          }

	public void setJar(String s)
	  {
		loc=s;
	  }

        public void clear()
          {
		loc="";
          }

        public void setShowOnDownload(boolean showDownloadSetting)
          {
                showOnDownload = showDownloadSetting;
          }

        public void setUseNotModified(boolean notModifiedSetting)
          {
                useNotModified = notModifiedSetting;
          }

        public boolean getShowOnDownload()
          {
                return showOnDownload;
          }

        public boolean getUseNotModified()
          {
                return useNotModified;
          }
  }
