/*
 * Click-style codes sent with emoticon clicks: 1 for text, 2 for a big image.
 */
package com.galvario.vmail.discuss.board.common;

public class Constants {

    /**
     * 表情点击样式
     */
    public static int EMOTICON_CLICK_TEXT = 1;
    public static int EMOTICON_CLICK_BIGIMAGE = 2;

}
