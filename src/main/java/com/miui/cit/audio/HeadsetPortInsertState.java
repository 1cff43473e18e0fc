/*
 * Each constant carries the node text for its state, so a state is found from a node read by
 * comparing that text with nodeValue.
 */
package com.miui.cit.audio;

/**
 * Which type-C port of a two-port phone holds the headset, with the value the insert-status node
 * reads for it. Ordinal 0 short side, 1 long side, 2 both, 3 none.
 */
enum HeadsetPortInsertState {
    SHORT_SIDE_PORT_INSERTED("1"),
    LONG_SIDE_PORT_INSERTED("2"),
    BOTH_SIDE_PORT_INSERTED("3"),
    BOTH_SIDE_PORT_EMPTY("0");

    final String nodeValue;

    HeadsetPortInsertState(String nodeValue) {
        this.nodeValue = nodeValue;
    }
}
