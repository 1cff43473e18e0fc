/*
 * Two-method callback; PassFailButtonView calls one of them per button click.
 */
package com.miui.cit.view;

/**
 * Receives the clicks of the Pass and Fail buttons of a test screen.
 */
public interface PassFailClickListener {
    void onPassClickListener();

    void onFailClickListener();
}
