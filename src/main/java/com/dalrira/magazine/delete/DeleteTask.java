/*
 * Serializable record of one delete task, copied from a DeleteBean.DataBean: its start and end
 * time, id and a run flag. DeleteHelper.clearExpiredTask reads the times and removes tasks with
 * List.removeAll, which relies on equals.
 */
package com.dalrira.magazine.delete;

import com.dalrira.common.proguard.NoNeedProguard;

import java.io.Serializable;
import java.util.Objects;

public class DeleteTask implements NoNeedProguard ,Serializable{

	public long mStartTime;
	public long mEndTime;
	public long mTaskId;

	/**
	 * Starts false and is left out of equals and hashCode, so a task keeps the same identity after
	 * it has run.
	 */
	public boolean isRuned;

	public DeleteTask(DeleteBean.DataBean data) {
		// A null DataBean throws IllegalArgumentException instead of creating a task with zero
		// times and id.
		if(data == null){
			throw new IllegalArgumentException("DeteTask needs init,but databean is error!");
		}
		this.mStartTime = data.startTime;
		this.mEndTime = data.endTime;
		this.mTaskId = data.id;
		this.isRuned = false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DeleteTask)) {
			return false;
		}
		DeleteTask deleteTask = (DeleteTask) o;
		return mStartTime == deleteTask.mStartTime &&
				mEndTime == deleteTask.mEndTime &&
				mTaskId == deleteTask.mTaskId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mStartTime, mEndTime, mTaskId);
	}
}
