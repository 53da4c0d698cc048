// Stand-in for the spreada ZHConverter (com.spreada.utils.chinese), written for this project: hands
// on to the served zhconverter library (com.github.nobodxbodon:zhconverter, class 简繁转换类).
package com.spreada.utils.chinese;

import com.github.nobodxbodon.zhconverter.简繁转换类;

public class ZHConverter {

    private final 简繁转换类 converter;

    private ZHConverter(简繁转换类 converter) {
        this.converter = converter;
    }

    /** 0 converts to Traditional Chinese, 1 to Simplified Chinese. */
    public static ZHConverter getInstance(int target) {
        return new ZHConverter(简繁转换类.取实例(target == 0 ? 简繁转换类.目标.繁体 : 简繁转换类.目标.简体));
    }

    /** Converts the text; null stays null. */
    public String convert(String text) {
        return text == null ? null : converter.转换(text);
    }
}
