/*
 * Holds the lock-screen news configuration that Gson reads from JSON: a top-level state switch and
 * a list of per-slot entries. Each NewsEntry carries its slot type, title, on/off state, the hour
 * window it may show in and how many times it may show. It also has resource ids for the title,
 * background and bottom colour, which the helper fills in when they are zero. Any positive state
 * counts as open, both for the config as a whole and for each entry.
 */
package com.dalrira.magazine.activity.news.model;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.util.List;

public class ConfigNewsEntry implements NoNeedProguard {
    /**
     * Values compared against NewsEntry.type by isMorning and isEvening; any other type string
     * matches neither.
     */
    public static final String TYPE_MORNING = "morning";
    public static final String TYPE_EVENING = "evening";
    /**
     * 是否开启
     */
    @SerializedName("state")
    private int state;
    /**
     * Per-slot entries; Gson leaves this null when the JSON has no data key.
     */
    @SerializedName("data")
    private List<NewsEntry> data;

    public boolean isOpen() {
        return state > 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<NewsEntry> getData() {
        return data;
    }

    public void setData(List<NewsEntry> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ConfigNewsEntry{" +
                "state=" + state +
                ", data=" + data +
                '}';
    }

    /**
     * One display slot. startTime and endTime are hours of day read as a half-open range: the
     * helper shows the slot when startTime <= hour < endTime, so 7 and 10 cover 7:00 to 9:59.
     */
    public static class NewsEntry implements NoNeedProguard {
        @SerializedName("type")
        private String type;
        @SerializedName("name")
        private String name;
        /**
         * 是否开启
         */
        @SerializedName("state")
        private int state;
        /**
         * 开始显示时间
         */
        @SerializedName("start_time")
        private int startTime;
        /**
         * 结束显示时间
         */
        @SerializedName("end_time")
        private int endTime;
        /**
         * 每天显示次数
         */
        @SerializedName("count")
        private int count;
        /**
         * Fallback title string resource, used only when name is empty; zero means unset and is
         * replaced by the helper.
         */
        private int nameResId;
        /**
         * Drawable id for the background, written through setBg; zero means unset.
         */
        private int bgResId;
        /**
         * Colour resource id for the bottom area, read and written through getBottomColor and
         * setBottomColor.
         */
        private int bottomResId;

        public boolean isOpen() {
            return state > 0;
        }

        public boolean isMorning() {
            // Putting the constant first makes a null type give false instead of throwing.
            return TYPE_MORNING.equals(type);
        }

        public boolean isEvening() {
            return TYPE_EVENING.equals(type);
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getNameResId() {
            return nameResId;
        }

        public void setNameResId(int nameResId) {
            this.nameResId = nameResId;
        }

        public int getBgResId() {
            return bgResId;
        }

        public void setBg(int bgResId) {
            this.bgResId = bgResId;
        }

        public int getBottomColor() {
            return bottomResId;
        }

        public void setBottomColor(int bottomResId) {
            this.bottomResId = bottomResId;
        }

        /**
         * Printed by the helper's debug logs, with the resource ids shown as raw integers.
         */
        @Override
        public String toString() {
            return "NewsEntry{" +
                    "type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", state=" + state +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", count=" + count +
                    ", nameResId=" + nameResId +
                    ", bgResId=" + bgResId +
                    ", bottomResId=" + bottomResId +
                    '}';
        }
    }
}
