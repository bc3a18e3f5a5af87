/*
 * Stand-in for XPopup's PopupAnimation (com.lxj:xpopup is not served on Maven Central): the one
 * animation the callers name; it places the popup at the bottom of the window.
 */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateAlphaFromBottom
}
