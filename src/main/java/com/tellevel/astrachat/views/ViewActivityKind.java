package com.tellevel.astrachat.views;

/**
 * An activity that draws a screen.
 */
public interface ViewActivityKind {
    /**
     * The layout that onCreate sets as content.
     */
    int getContentViewId();
}
