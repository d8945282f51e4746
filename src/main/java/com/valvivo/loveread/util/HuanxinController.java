package com.valvivo.loveread.util;

import com.valvivo.loveread.bean.MessageRecent;

/**
 * 聊天相关
 */
public class HuanxinController {

    /** Title of a chat row: the row's name. */
    public static String getRelationNameByRecent(MessageRecent recent) {
        return recent.getName();
    }
}
