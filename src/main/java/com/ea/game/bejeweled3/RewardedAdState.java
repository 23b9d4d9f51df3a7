/*
 * Load lifecycle states of one RewardedAdObject, set by its loads and callbacks.
 */
package com.ea.game.bejeweled3;

enum RewardedAdState {
    Unknown,
    Loading,
    Loaded,
    FailedToLoad,
}
