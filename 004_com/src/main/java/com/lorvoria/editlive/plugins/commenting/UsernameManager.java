/*
 * Reads the username from the bean's operation manager; when none is set, it broadcasts an event
 * and then reads once more.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;

public class UsernameManager {

    ELJBean bean;
    
    public UsernameManager(ELJBean bean) {
        this.bean = bean;
    }

    String getUsername() {
        String username = getUsernameFromBean();
        
        // The second read is returned unchecked, so a caller can still receive null or an empty
        // string.
        if (username == null || username.equals("")) {
            // ask listeners to supply a username, then read it again
            bean.getEventBroadcaster().broadcastSimpleEvent(303);
            username = getUsernameFromBean();
        }

        return username;
    }

    private String getUsernameFromBean() {
        return bean.getOperationManager().getUsername();
    }
}
