package com.github.leandroborgesferreira.loadingbutton.presentation;

/**
 * Stand-in for the loading-button library, which no registry here serves: the states of a
 * CircularProgressButton.
 */
public enum State {
    IDLE,
    PROGRESS,
    DONE
}
