/*
 * Result of a card-configuration request: a success flag, a message, two timestamps and a list of
 * CardItem records. CardItem orders by position, so sorting the list puts the smallest position
 * first.
 */
package com.dalrira.magazine.been;

import androidx.annotation.NonNull;

import java.util.List;

public class CardOrder {
    /**
     * 接口是否正确返回
     */
    public boolean result;
    /**
     * 返回信息
     */
    public String msg;
    /**
     * 系统当前时间戳
     */
    public long timestamp;
    /**
     * 配置更改时间戳
     */
    public long up_time;
    public List<CardItem> data;

    public static class CardItem implements Comparable<CardItem> {
        /**
         * 中文名称
         */
        public String name;
        /**
         * 英文名称
         */
        public String en_name;
        /**
         * 卡片包名
         */
        public String pkg_name;
        /**
         * 主类名
         */
        public String main_class;
        /**
         * 显示方式
         */
        public String size;
        /**
         * 排列顺序（越小越前）
         */
        public int position;
        /**
         * 更新周期间隔
         */
        public int update_interval;

        /**
         * Subtracts positions: 2 against 5 gives -3, so 2 sorts first. Equal positions give 0, and
         * a stable sort such as Collections.sort then keeps their original relative order.
         */
        @Override
        public int compareTo(@NonNull CardItem o) {
            return this.position - o.position;
        }

        /**
         * Labels follow the previous value with no separator, for example "name = Apkg_name =
         * ...", and one newline ends the whole entry.
         */
        @Override
        public String toString() {
            return "name = " + name +
                    "pkg_name = " + pkg_name +
                    "main_class = " + main_class +
                    "size = " + size +
                    "position = " + position + "\n";
        }
    }
}
