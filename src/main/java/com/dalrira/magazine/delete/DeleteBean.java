/*
 * Gson model of the delete-query response. It carries a result flag, an error code and message,
 * the server ip and times, and a list of DataBean entries, each describing one delete task.
 * DeleteResponse receives it from the request made with DeleteLoader. DeleteTask copies each
 * entry's id and time window, and DeleteHelper.deleteDb uses its id strings.
 */
package com.dalrira.magazine.delete;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.util.List;

public class DeleteBean implements NoNeedProguard{

	@SerializedName("result")
	public boolean result;
	@SerializedName("err_code")
	public int errCode;
	@SerializedName("err_msg")
	public String errMsg;
	@SerializedName("ip")
	public String ip;
	@SerializedName("time")
	public long time;
	@SerializedName("last_time")
	public long lastTime;
	@SerializedName("data")
	public List<DataBean> data;

	@Override
	public String toString() {
		return "DeleteBean{" +
				"result=" + result +
				", errCode=" + errCode +
				", errMsg='" + errMsg + '\'' +
				", ip='" + ip + '\'' +
				", time=" + time +
				", lastTime=" + lastTime +
				", data=" + data +
				'}';
	}

	public static class DataBean implements NoNeedProguard {

		@SerializedName("created_at")
		public String createdAt;
		@SerializedName("updated_at")
		public String updatedAt;
		/**
		 * DeleteHelper.clearExpiredTask compares these times, through DeleteTask, with the current
		 * time in seconds, so the window is expected in seconds.
		 */
		@SerializedName("end_time")
		public long endTime;
		@SerializedName("start_time")
		public long startTime;
		@SerializedName("sid")
		public String sid;
		@SerializedName("id")
		public long id;
		/**
		 * May hold several ids separated by commas, which DeleteHelper.toList splits. A non-empty
		 * value here takes priority over sid and dailyId in deleteDb.
		 */
		@SerializedName("img_id")
		public String imgId;
		@SerializedName("daily_id")
		public String dailyId;
		@SerializedName("channel")
		public String channel;
		@SerializedName("model")
		public String model;
		@SerializedName("imei")
		public String imei;

		@Override
		public String toString() {
			return "DataBean{" +
					"sid='" + sid + '\'' +
					", id=" + id +
					", imei='" + imei + '\'' +
					", model='" + model + '\'' +
					", channel='" + channel + '\'' +
					", imgId='" + imgId + '\'' +
					", dailyId='" + dailyId + '\'' +
					", updatedAt=" + updatedAt +
					", createdAt=" + createdAt +
					", startTime=" + startTime +
					", endTime=" + endTime +
					'}';
		}
	}
}
