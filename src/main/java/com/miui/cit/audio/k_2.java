package com.miui.cit.audio;

/** The two distinct random digits (1..9) of a listening test: a is played first, b second. */
class k_2 {
    int a;
    int b;
}
