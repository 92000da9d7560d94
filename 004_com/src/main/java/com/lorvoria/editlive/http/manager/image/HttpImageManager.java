package com.lorvoria.editlive.http.manager.image;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.awt.Image;
import java.net.URL;

/**
 * Downloads images, waiting for them or handing them to a callback when they arrive.
 */
public interface HttpImageManager extends HttpManager {

    Image getImage(URL url);

    void getImageAsync(URL url, ImageCallback callback);
}
