/*
 * Finds a FrameData handler by its class and registers new handlers.
 */
package com.valtarex.kvm.base;

public interface HandlerRegistry {
    FrameData findHandler(Class handlerClass);
    void setHandler(FrameData handler);
}
