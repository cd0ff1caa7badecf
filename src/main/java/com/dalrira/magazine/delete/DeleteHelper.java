/*
 * Static helpers for the delete flow. startDeleteTask asks MagazineManager for the delete list,
 * with DeleteResponse as the callback. deleteDb removes rows from the images content provider by
 * image id, sid or daily id. The remaining methods keep the last request time, the current task id
 * and the TaskCache. Each public entry returns early when isEnable is false, and several move
 * their work to ThreadPoolUtil when called on the main thread.
 */
package com.dalrira.magazine.delete;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeleteHelper {

	private static final String TAG = "DeleteHelper";

	/**
	 * Preference keys for the stored task id and for the time of the last delete request.
	 */
	private static final String TASK_ID = "task_id";
	private static final String LASTTIME_DELETE = "lasttime_delete";

	private DeleteHelper(){

	}

	/**
	 * 清理任务缓存中的删除任务，主线程调用时转到子线程执行
	 * @param context
	 */
	public static void clearExpiredDeleteTask(final Context context) {
		if (context == null || !isEnable()) {
			return;
		}
		if(CommonUtil.isMainThread()){
			ThreadPoolUtil.execute(new TemplateRunnable<Context>(context){
				@Override
				protected void doRun(Context context) {
					clearExpiredTask(context);
				}
			});
		}else {
			clearExpiredTask(context);
		}
	}

	/**
	 * Removes each task whose window is invalid or does not contain now, and writes the list back
	 * only when something was removed. Example: with now at 1000 s, a task with start 900 and end
	 * 950 is removed, while one with start 900 and end 1100 stays. removeAll uses
	 * DeleteTask.equals, so every copy with the same times and id goes together.
	 */
	private static void clearExpiredTask(Context context){
		try {
			List<DeleteTask> list = TaskCache.getList(context);
			if(CollectionUtils.isEmpty(list)){
				return;
			}
			List<DeleteTask> delete = new ArrayList<>(list.size());
			for(int i=0,N = list.size();i<N;i++){
				DeleteTask task = list.get(i);
				long startTime = task.mStartTime;
				long endTime = task.mEndTime;
				long currentTimeMillis = System.currentTimeMillis();
				// Task times are kept in seconds, so the millisecond clock is divided by 1000
				// before comparing.
				long currentTime = (currentTimeMillis/1000);
				// A negative start, a non-positive end, a start in the future or an end in the
				// past each mark the task for removal.
				if(startTime < 0 || endTime <= 0 || startTime > currentTime || endTime < currentTime){
					delete.add(task);
				}
			}

			if(list.removeAll(delete)){
				TaskCache.saveList(context,list);
			}

		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
	}

	/**
	 * Chooses one delete strategy by which id strings are set, in this order: image ids alone;
	 * daily ids when there are no sids; sids when there are no daily ids; every sid and daily id
	 * pair when both are set. Nothing is deleted when all three are empty, and provider exceptions
	 * are logged, not thrown.
	 */
	public static void deleteDb(Context context, DeleteBean.DataBean bean) {
		if(context == null || bean == null || !isEnable()){
			return;
		}

		NLog.d(TAG,"deleteDb imgIds = %s,sids = %s,dailyIds = %s",bean.imgId,bean.sid,bean.dailyId);

		String imgIds = bean.imgId;
		String sids = bean.sid;
		String dailyIds = bean.dailyId;

		ArrayList<String> list1 = toList(imgIds);
		ArrayList<String> list2 = toList(sids);
		ArrayList<String> list3 = toList(dailyIds);

		int sizeOf1 = CollectionUtils.sizeOf(list2);
		int sizeOf2 = CollectionUtils.sizeOf(list3);
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (!TextUtils.isEmpty(imgIds)) {
				NLog.d(TAG,"deleteDb find by imgIds = %s",bean.imgId);
				// Example: imgId "a,b" becomes the selection "img_id  IN (?,?)" with arguments
				// {"a","b"}, so the values are bound as parameters rather than joined into the
				// SQL.
				contentResolver.delete(Values.TABLE_IMGS_URI, inSelection("img_id", list1), list1.toArray(new String[0]));
			} else if (TextUtils.isEmpty(sids) && !TextUtils.isEmpty(dailyIds)) {
				NLog.d(TAG,"deleteDb find by dailyIds = %s",bean.dailyId);
				contentResolver.delete(Values.TABLE_IMGS_URI, inSelection("daily_id", list3), list3.toArray(new String[0]));
			} else if (!TextUtils.isEmpty(sids) && TextUtils.isEmpty(dailyIds)) {
				NLog.d(TAG,"deleteDb find by sids = %s",bean.sid);
				contentResolver.delete(Values.TABLE_IMGS_URI, inSelection("sid", list2), list2.toArray(new String[0]));
			} else if (!TextUtils.isEmpty(sids) && !TextUtils.isEmpty(dailyIds)) {
				NLog.d(TAG,"deleteDb find by sids:%s and dailyIds:%s",bean.sid,bean.dailyId);

				if(CollectionUtils.isEmpty(list2) || CollectionUtils.isEmpty(list3)){
					return;
				}

				// Deletes one pair per call, so 2 sids and 3 daily ids make 6 delete calls on
				// "sid=? and daily_id=?".
				for(int i=0;i<sizeOf1;i++){
					for(int j=0;j<sizeOf2;j++){
						contentResolver.delete(Values.TABLE_IMGS_URI, "sid=? and daily_id=?", new String[]{
								list2.get(i),list3.get(j)});
					}
				}
			}
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}

	}

	/**
	 * 生成 "column  IN (?,?,...)" 形式的查询条件，值通过参数绑定传入
	 */
	private static String inSelection(String column, List<String> ids) {
		// Appends one placeholder per id, separated by commas; two ids give "(?,?)".
		StringBuilder builder = new StringBuilder(column).append("  IN (");
		for (int i = 0; i < ids.size(); i++) {
			builder.append(i == 0 ? "?" : ",?");
		}
		return builder.append(")").toString();
	}

	/**
	 * Reads url_local from the matching rows and deletes each local file. getSelection and
	 * getSelectionArg follow the same branch order, so the number of placeholders matches the
	 * number of arguments.
	 */
	private static void deleteCacheImage(ContentResolver resolver,String imageID,String unicode,String dailyId){

		if(resolver == null){
			return;
		}

		if((TextUtils.isEmpty(imageID) && TextUtils.isEmpty(dailyId) && TextUtils.isEmpty(unicode))){
			return;
		}

		String selection = getSelection(imageID,unicode,dailyId);
		String[] selectionArg = getSelectionArg(imageID,unicode,dailyId);
		if(TextUtils.isEmpty(selection) || selectionArg == null){
			return;
		}

		String[]  projection = new String[]{"url_local"};
		Cursor cursor = resolver.query(Values.TABLE_IMGS_URI, projection, selection, selectionArg, null);
		try {
			if(cursor!=null){
				while (cursor.moveToNext()){
					String string = cursor.getString(cursor.getColumnIndex("url_local"));
					FileUtil.deleteFile(string);
				}
				cursor.close();
			}
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}

	}

	/**
	 * Priority is image id alone, then sid and daily id together, then daily id only, then sid
	 * only. It returns null when all three are empty.
	 */
	private static String getSelection(String imageID,String unicode,String dailyId){
		String imageIDKey = "img_id";
		String unicodeKey = "sid";
		String dailyIDKey = "daily_id";

		String selection = null;

		boolean empty2 = TextUtils.isEmpty(imageID);
		boolean empty3 = TextUtils.isEmpty(dailyId);
		boolean empty5 = TextUtils.isEmpty(unicode);

		if(!empty2) {
			selection = imageIDKey + "=?";
		}else if(!empty3 && !empty5){
			selection = unicodeKey + "=? and "+ dailyIDKey +"=?";
		}else if(empty5 && !empty3){
			selection = dailyIDKey + "=?";
		}else if(!empty5 && empty3){
			selection = unicodeKey + "=?";
		}

		return selection;
	}

	/**
	 * Follows getSelection branch for branch, so the argument order matches the placeholders; in
	 * the combined case sid comes before daily id.
	 */
	private static String[] getSelectionArg(String imageID,String unicode,String dailyId){
		String[] selectionArgs = null;

		boolean empty2 = TextUtils.isEmpty(imageID);
		boolean empty3 = TextUtils.isEmpty(dailyId);
		boolean empty5 = TextUtils.isEmpty(unicode);

		if(!empty2) {
			selectionArgs = new String[]{imageID};
		}else if(!empty3 && !empty5){
			selectionArgs = new String[]{unicode,dailyId};
		}else if(empty5 && !empty3){
			selectionArgs = new String[]{dailyId};
		}else if(!empty5 && empty3){
			selectionArgs = new String[]{unicode};
		}

		return selectionArgs;
	}

	/**
	 * Splits on commas without trimming, so "a, b" yields "a" and " b". A null or empty string
	 * gives an empty list, a string without a comma gives a one-element list, and String.split
	 * drops trailing empty parts, so "a,b," gives two elements.
	 */
	public static ArrayList<String> toList(String d) {
		ArrayList args = new ArrayList();
		if(TextUtils.isEmpty(d)){
			return args;
		}

		String[] split = null;
		if(!d.contains(",")){
			args.add(d);
		}else {
			split = d.split(",");
			args = new ArrayList(Arrays.asList(split));
		}
		return args;
	}

	/**
	 * Hands the request to MagazineManager with a DeleteResponse, which processes the result.
	 */
	private static void requestDelete(Context context){
		if (context == null || !isEnable()) {
			return;
		}

		NLog.d(TAG,"requestDelete() in main Thread = %s",CommonUtil.isMainThread());

		MagazineManager.getInstance(context).requestDelete(new DeleteResponse(context));
	}

	/**
	 * The delete feature is off whenever Helper.isAbroad returns true; each entry point here
	 * checks this first.
	 */
	public static boolean isEnable(){
		return !Helper.isAbroad();
	}

	/**
	 * 请求要删除的数据内容，主线程调用时转到子线程执行
	 */
	public static void startDeleteTask(final Context context) {
		if (context == null || !isEnable()) {
			return;
		}
		if(CommonUtil.isMainThread()){
			ThreadPoolUtil.execute(new TemplateRunnable<Context>(context){
				@Override
				protected void doRun(Context context) {
					requestDelete(context);
				}
			});
		}else {
			requestDelete(context);
		}

	}

	/**
	 * Returns 0 when the feature is disabled, the key is empty, nothing is stored, or reading
	 * throws.
	 */
	private static long getKey(Context context,String key){
		if(context == null || !isEnable()){
			return 0;
		}

		if(TextUtils.isEmpty(key)){
			return 0;
		}

		try {
			return Prefs.getLong(context,key,0);
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
		return 0;
	}

	private static void setKey(Context context,String key,long value){
		if(context == null || !isEnable()){
			return;
		}

		if(TextUtils.isEmpty(key)){
			return;
		}

		Prefs.putLong(context,key,value);
	}

	/**
	 * 删除删除数据的缓存，主线程调用时转到子线程执行
	 * @param context
	 * @param key
	 */
	private static void clearKey(final Context context,final String key){
		// When called on the main thread the key is removed on a worker thread, so it may still be
		// present right after this returns.
		if(context == null || !isEnable()){
			return;
		}

		if(TextUtils.isEmpty(key)){
			return;
		}

		NLog.d(TAG,"clearKey begin...%s %s",key,CommonUtil.getAppProcessName(context));
		if(CommonUtil.isMainThread()){
			ThreadPoolUtil.execute(new TemplateRunnable<Context>(context){
				@Override
				protected void doRun(Context context) {
					Prefs.remove(context,key);
				}
			});
		}else {
			Prefs.remove(context,key);
		}
	}


	/**
	 * 上一次删除请求保存的时间
	 *
	 * @param context
	 */
	public static long lastTime(Context context) {
		// DeleteLoader sends this value as last_time. It is 0 when nothing is stored, and
		// DeleteResponse clears it after a failed request.
		return getKey(context,LASTTIME_DELETE);
	}

	public static void putDeleteLastTime(Context context,long time){
		setKey(context,LASTTIME_DELETE,time);
	}

	public static void clearDeleteLastTime(Context context){
		clearKey(context,LASTTIME_DELETE);
	}


	public static long getTaskId(Context context){
		return getKey(context,TASK_ID);
	}

	public static void putTaskId(Context context,long taskId){
		setKey(context,TASK_ID,taskId);
	}

	public static void clearTaskId(Context context){
		clearKey(context,TASK_ID);
	}

	public static void clearTaskCache(final Context context){
		if(context == null || !isEnable()){
			return;
		}
		if(CommonUtil.isMainThread()){
			ThreadPoolUtil.execute(new TemplateRunnable<Context>(context){
				@Override
				protected void doRun(Context context) {
					TaskCache.clear(context);
				}
			});
		}else {
			TaskCache.clear(context);
		}
	}

	/**
	 * 清除上次删除时间和任务缓存
	 * @param context
	 */
	public static void resets(final Context context){
		// Clears the last request time, then the task id and task cache through clearCache.
		if(context == null || !isEnable()){
			return;
		}
		if(CommonUtil.isMainThread()){
			ThreadPoolUtil.execute(new TemplateRunnable<Context>(context){
				@Override
				protected void doRun(Context Context) {
					clearAll(Context);
				}
			});
		}else {
			clearAll(context);
		}

	}

	private static void clearAll(Context context){
		if(context == null || !isEnable()){
			return;
		}

		clearDeleteLastTime(context);
		clearCache(context);
	}

	/**
	 * DBAction also calls this after a clear action. Each of its two steps may itself move to a
	 * worker thread, so they can finish in either order.
	 */
	public static void clearCache(Context context){
		if(context == null || !isEnable()){
			return;
		}

		clearTaskId(context);
		clearTaskCache(context);
	}
}
