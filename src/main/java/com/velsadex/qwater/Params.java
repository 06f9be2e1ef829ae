/*
 * Holds a snapshot of the user and settings values kept in Configs, serialized with Gson to sync
 * them with a server. load fills the fields from Configs and save writes them back. upload sends a
 * freshly loaded, time-stamped snapshot to the groups/setparams endpoint. accParamsUpdated takes a
 * server JSON string and either saves it or, when it is missing or empty, uploads the local
 * values. The last-sync timestamp in Configs orders the two directions, since save only applies a
 * snapshot stamped later than it.
 */
package com.velsadex.qwater;

import android.content.Context;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

class Params {
	private static final String TAG = "Params";
	private static final boolean DEBUG = false;

	/**
	 * Sync stamp, set from SDateTime.getEpochTime on upload; zero or less marks the object as
	 * empty.
	 */
	int timestamp;
	String version;
	int curUser;
	boolean child1Available;
	boolean child2Available;
	boolean child3Available;
	int userId;
	String userName;
	int userGoal;                     // ml
	String childName1;
	String childName2;
	String childName3;
	int childIcon1;
	int childIcon2;
	int childIcon3;
	int childGoal1;
	int childGoal2;
	int childGoal3;
	/**
	 * padIcon1 to padIcon4 and padMl1 to padMl4 hold pad indices 0 to 3.
	 */
	int padIcon1;
	int padIcon2;
	int padIcon3;
	int padIcon4;
	int padMl1;
	int padMl2;
	int padMl3;
	int padMl4;
    boolean isGuideOn;
	int lastNotifyTime;
	int weeklyReportNotifyDate;
    boolean isNotificationOn;
	boolean isNotificationWindowOn;
	int notifyWays;
	int tone;

	Params() {
	}

	/**
	 * Gson fills a separate instance that is then copied in; any failure, including a null parse
	 * result, leaves every field at its default, so isEmpty returns true.
	 */
	Params(String paramsStr) {
		try {
			Gson gson = new Gson();
			copy(gson.fromJson(paramsStr, Params.class));
		} catch (Exception e) {
			log("Exception: " + e.getMessage());
		}
	}

	/**
	 * A field added to this class must also be added here, in load and in save, or it will not
	 * survive a round trip.
	 */
	void copy(Params params) {
		timestamp = params.timestamp;
		version = params.version;
		curUser = params.curUser;
		child1Available = params.child1Available;
		child2Available = params.child2Available;
		child3Available = params.child3Available;
		userId = params.userId;
		userName = params.userName;
		userGoal = params.userGoal;
		childName1 = params.childName1;
		childName2 = params.childName2;
		childName3 = params.childName3;
		childIcon1 = params.childIcon1;
		childIcon2 = params.childIcon2;
		childIcon3 = params.childIcon3;
		childGoal1 = params.childGoal1;
		childGoal2 = params.childGoal2;
		childGoal3 = params.childGoal3;
		padIcon1 = params.padIcon1;
		padIcon2 = params.padIcon2;
		padIcon3 = params.padIcon3;
		padIcon4 = params.padIcon4;
		padMl1 = params.padMl1;
		padMl2 = params.padMl2;
		padMl3 = params.padMl3;
		padMl4 = params.padMl4;
		isGuideOn = params.isGuideOn;
		lastNotifyTime = params.lastNotifyTime;
		weeklyReportNotifyDate = params.weeklyReportNotifyDate;
		isNotificationOn = params.isNotificationOn;
		isNotificationWindowOn = params.isNotificationWindowOn;
		notifyWays = params.notifyWays;
		tone = params.tone;
	}

	boolean isEmpty() {
		return  (timestamp <= 0);
	}

	/**
	 * Records the running app version as last synced without changing the sync timestamp.
	 */
	static void setVersion(SActivityBase activity) {
		Configs.setParamsLastSyncVersion(SAppInfo.getVer(activity));
	}

	static void upload(Context context) {
		if (context == null) return;

		SUserAcc userAcc = new SUserAcc();
		userAcc.load();
		// Without a stored account holding a positive id and a non-empty token nothing is sent.
		if (userAcc.id <= 0 || userAcc.token == null || userAcc.token.isEmpty()) return;

		final Gson gson = new Gson();
		HashMap<String, String> args = new HashMap<>();
		args.put("id", userAcc.id + "");
		args.put("token", userAcc.token);
		args.put("gid", "1");
		args.put("pkg", context.getApplicationInfo().packageName);
		Params params = new Params();
		params.load();
		params.timestamp = SDateTime.getEpochTime();
		params.version = SAppInfo.getVer(context);
		// The local last-sync stamp is set to the upload stamp before the post, so save later
		// ignores any server snapshot that is not newer, even if this post fails.
		Configs.setParamsLastSyncTimestamp(params.timestamp);
		// Gson skips static fields, so TAG and DEBUG are not part of the sent JSON.
		args.put("params", gson.toJson(params));

		String apiPrefix = SAppInfo.getApiUrlPrefix(context);
		log("apiPrefix: " + apiPrefix);
		new SHttpApi(apiPrefix).post("groups/setparams", args, new SHttpApi.Callback() {
			@Override
			public Class<?> getParseClass() {
				return null;
			}

			@Override
			public void onDone(SHttpApi.Resp resp) {
				log("onDone resp ");
			}

			@Override
			public void onError(int err, String msg) {
				log("onError err " + err + " " + msg);
				// the server rejected the account: clear the stored one
				if (err == 100007) {
					new SUserAcc().save();
				}
			}
		});
	}

	/**
	 * Reads every synced value from Configs; timestamp and version are not touched here and are
	 * set by upload.
	 */
	void load() {
		curUser = Configs.getCurUser();
		child1Available = Configs.child1Available();
		child2Available = Configs.child2Available();
		child3Available = Configs.child3Available();
		userId = Configs.getUserId();
		userName = Configs.getUserName();
		userGoal = Configs.getUserGoal();
		childName1 = Configs.getChildName(Configs.USER_CHILD1);
		childName2 = Configs.getChildName(Configs.USER_CHILD2);
		childName3 = Configs.getChildName(Configs.USER_CHILD3);
		childIcon1 = Configs.getChildIcon(Configs.USER_CHILD1);
		childIcon2 = Configs.getChildIcon(Configs.USER_CHILD2);
		childIcon3 = Configs.getChildIcon(Configs.USER_CHILD3);
		childGoal1 = Configs.getChildGoal(Configs.USER_CHILD1);
		childGoal2 = Configs.getChildGoal(Configs.USER_CHILD2);
		childGoal3 = Configs.getChildGoal(Configs.USER_CHILD3);
		padIcon1 = Configs.getPadIcon(0);
		padIcon2 = Configs.getPadIcon(1);
		padIcon3 = Configs.getPadIcon(2);
		padIcon4 = Configs.getPadIcon(3);
		padMl1 = Configs.getPadMl(0);
		padMl2 = Configs.getPadMl(1);
		padMl3 = Configs.getPadMl(2);
		padMl4 = Configs.getPadMl(3);
		isGuideOn = Configs.isGuideOn();
		lastNotifyTime = Configs.getLastNotifyTime();
		weeklyReportNotifyDate = Configs.getWeeklyReportNotifyDate();
		isNotificationOn = Configs.isNotificationOn();
		isNotificationWindowOn = Configs.isNotificationWindowOn();
		notifyWays = Configs.getNotifyWays();
		tone = Configs.getTone();
	}

	void save() {
		// Only a strictly newer snapshot is applied: with a local stamp of 500, 500 is skipped and
		// 501 is written.
		int localTimeStamp = Configs.getParamsLastSyncTimestamp();
		if (timestamp <= localTimeStamp) return;

		Configs.setCurUser(curUser);
		Configs.setChild1Available(child1Available);
		Configs.setChild2Available(child2Available);
		Configs.setChild3Available(child3Available);
		Configs.setUserId(userId);
		Configs.setUserName(userName);
		Configs.setUserGoal(userGoal);
		Configs.setChildName(Configs.USER_CHILD1, childName1);
		Configs.setChildName(Configs.USER_CHILD2, childName2);
		Configs.setChildName(Configs.USER_CHILD3, childName3);
		Configs.setChildIcon(Configs.USER_CHILD1, childIcon1);
		Configs.setChildIcon(Configs.USER_CHILD2, childIcon2);
		Configs.setChildIcon(Configs.USER_CHILD3, childIcon3);
		Configs.setChildGoal(Configs.USER_CHILD1, childGoal1);
		Configs.setChildGoal(Configs.USER_CHILD2, childGoal2);
		Configs.setChildGoal(Configs.USER_CHILD3, childGoal3);
		Configs.setPadIcon(0, padIcon1);
		Configs.setPadIcon(1, padIcon2);
		Configs.setPadIcon(2, padIcon3);
		Configs.setPadIcon(3, padIcon4);
		Configs.setPadMl(0, padMl1);
		Configs.setPadMl(1, padMl2);
		Configs.setPadMl(2, padMl3);
		Configs.setPadMl(3, padMl4);
		Configs.setGuideOn(isGuideOn);
		Configs.setLastNotifyTime(lastNotifyTime);
		Configs.setWeeklyReportNotifyDate(weeklyReportNotifyDate);
		Configs.setNotificationOn(isNotificationOn);
		Configs.setNotificationWindowOn(isNotificationWindowOn);
		Configs.setNotifyWays(notifyWays);
		Configs.setTone(tone);

		// Version and stamp are written after all values, marking this snapshot as the last one
		// synced.
		Configs.setParamsLastSyncVersion(version);
		Configs.setParamsLastSyncTimestamp(timestamp);
	}

	static void accParamsUpdated(SActivityBase activity, String paramsStr) {
		// With no server value, the local version is recorded and the local values are uploaded
		// instead.
		if (paramsStr == null || paramsStr.isEmpty()) {
			setVersion(activity);
			upload(activity);
			return;
		}

		// A server value that parses to an empty snapshot is handled the same way; otherwise it is
		// saved, subject to the timestamp check in save.
		Params serverParams = new Params(paramsStr);
		if (serverParams.isEmpty()) {
			setVersion(activity);
			upload(activity);
		} else {
			serverParams.save();
		}
	}

	/**
	 * Discards its message, so the log calls in this class have no effect.
	 */
	private static void log(String s) {
	}
}
