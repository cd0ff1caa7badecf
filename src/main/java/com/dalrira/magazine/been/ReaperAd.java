/*
 * Result of an ad-configuration request: a success flag, two timestamps and a list of DataBean
 * entries. Both classes implement Serializable, so any field added to either has to be
 * serializable too. DataBean orders by pos, smallest first.
 */
package com.dalrira.magazine.been;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class ReaperAd implements Serializable {

    public boolean result;
    public long timestamp;
    public long up_time;
    public List<DataBean> data;




    public static class DataBean implements Serializable, Comparable<DataBean> {

        public String name;
        public String type_name;
        public int pos;



        //频次时间
        public int frequency;
        //频次双击
        public int frequencyIndex;

        public long id;
        //描述
        public String desc;
        //支持的类型
        public int pos_type;
        //插屏位置
        public int pos_type_index;

        public String adv_ads_id;

        @Override
        public int compareTo(@NonNull DataBean o) {
            return this.pos - o.pos;
        }

        /**
         * Leaves out frequency, frequencyIndex, desc and adv_ads_id.
         */
        @Override
        public String toString() {
            return "id = " + id + "   name = " + name + "   type_name = " + type_name + "   pos_type = " + pos_type + "   pos_type_index = " + pos_type_index + "   pos=" + pos;
        }
    }
}
