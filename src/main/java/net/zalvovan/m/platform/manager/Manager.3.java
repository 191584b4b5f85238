package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest.QUEST_STATE;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest.QuestReward;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest.QuestTask;
import net.zalvovan.m.platform.api.MobilePlatform.RequestEventViewDataListener;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.IsAccessPermissionListener;
import net.zalvovan.m.platform.eventcalendar.EventViewNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

	public int state = 0;

	private String curSignKey = null;

	private String transactionId = null;
	private String abMark;

	/**
	 * First of two chained requests. It loads the event list and, when that list is non-empty,
	 * hands it to getEventStatus so quest status is filled in before the listener sees it. Every
	 * failure in this method delivers an empty list.
	 */
	private void getEventViewData(final Activity activity,
			final RequestEventViewDataListener listener) {

		Map<String, String> constants = Session.getConstants();

		if( constants == null ){

			Log.e("Manager", "constants is null");

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
					listener.onReceived(result, new ArrayList<EventViewData>());
				}
			});

			return;
		}

		// TextUtils.isEmpty treats null and "" alike, so a missing key and a blank value take the
		// same error path.
		String eventCalendarUrl = constants.get("event_calendar_url");

		if(TextUtils.isEmpty(eventCalendarUrl)) {
			Log.d("Manager", "event_calendar_url is null or empty");
			Log.e("Manager", "constants is null");

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
					listener.onReceived(result, new ArrayList<EventViewData>());
				}
			});
			return;
		}

		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {
			@Override
			public void onReceive(int error, final String response) {

				//success
				if (error == 0) {

					try {
						// A null list is reported as 65538. A JSON parse failure is reported as
						// 69634 instead.
						final List<EventViewData> eventViewDataList = parseEventViewData(response);

						if( eventViewDataList == null ){

							Log.e("Manager", "response is not true. check server response");
							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK", 65538, "EventViewData server response is not true.");
									listener.onReceived(result, new ArrayList<EventViewData>());
								}
							});

						}else{

							// An empty event list counts as success. The status request is skipped
							// because there are no quests to look up.
							if( eventViewDataList.size() == 0 ){

								Log.v("Manager", "eventViewDataList is 0");

								// post to UiThread
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										Result result = new Result("NETMARBLES_SDK", 0, "Success." );
										listener.onReceived(result, eventViewDataList);
									}
								});
							}else{
								// get quest data.
								getEventStatus(activity, eventViewDataList, listener);
							}
						}
					} catch (JSONException e2) {
						e2.printStackTrace();

						// post to UiThread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Result result = new Result("NETMARBLES_SDK", 69634, "fail to JSONException");
								listener.onReceived(result, new ArrayList<EventViewData>());
							}
						});
					}
				//fail
				}else{
					Log.e("Manager", "errorCode : " + error + ", response : " + response );

					// post to UiThread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Result result = new Result("NETMARBLES_SDK", 65538, "request eventViewData. but errorCode : " + error + ", response : " + response );
							listener.onReceived(result, new ArrayList<EventViewData>());
						}
					});
				}
			}
		};


		// Locale.getDefault().toString() gives a form such as "en_US" or "ko_KR".
		EventViewNetwork.requestEventViewData(activity.getApplicationContext(), eventCalendarUrl,
				Session.getGameCode(), Locale.getDefault().toString(),
				Session.getMarket(), callback);
	}


	/**
	 * This api send a getting request for event calendar list.
	 * It also returns the event quest information, the event reward information, and user's task and reward completion status.
	 *
	 * [Required]
	 * This API need a sign in process.
	 *
	 * [Set]
	 * NONE
	 *
	 * @param activity Current activity.
	 * @param listener It sends a response of request event information to callback interface.
	 * It calls RequestEventViewDataListener.onReceived(Result, List<EventViewData>).
	 */
	public void requestEventViewData(final Activity activity,
			final RequestEventViewDataListener listener) {

		// The permission check and both network requests happen only after this check passes.
		if (!isSigned(activity)) {//not sign in
			Log.e("Manager", "SignIn is not complete");

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 65540, "SignIn is not complete" );
						listener.onReceived(result, new ArrayList<EventViewData>());
					}
				});
			}
			return;
		}

		//http 권한
		isAccessPermission("requestEventViewData", false, new IsAccessPermissionListener() {

			@Override
			public void onCompleted(Result result) {
				//permission get
				if(result.isSuccess()){
					getEventViewData(activity, listener);
				}else{
					// A failed permission check is passed through unchanged, with an empty list.
					// This call is not posted to the UI thread, so it runs on whatever thread the
					// permission listener uses.
					listener.onReceived(result, new ArrayList<EventViewData>());
				}
				return;
			}
		});
	}


	/**
	 * Throws JSONException on malformed JSON or a missing array. An empty or null list returns
	 * before the response is even parsed.
	 */
	private void parseEventStatus(List<EventViewData> eventViewDataList, String response) throws JSONException {

		if( eventViewDataList == null || eventViewDataList.size() == 0 ){
			Log.e("Manager", "eventViewDataList is null or empty");
			return;
		}

		JSONObject statusObj = new JSONObject(response);

		// A missing resultCode reads as -1, so the response is ignored. The method still returns
		// normally, and the caller then reports success with the list left unmerged.
		int resultCode = statusObj.optInt("resultCode", -1);

		if (resultCode != 0) {
			Log.e("Manager", "resultCode : " + resultCode );
			return;
		}

		List<Quest> questList = new ArrayList<Quest>();

		// getJSONArray throws JSONException when "quests" is absent, and so does the "tasks"
		// lookup below. One malformed quest therefore aborts the whole merge.
		JSONArray quests = statusObj.getJSONArray("quests");
		JSONObject questObj;
		JSONArray tasks;
		JSONObject taskObj;
		for (int i = 0; i < quests.length(); i++) {
			questObj = quests.getJSONObject(i);
			int gameQuestNo = questObj.optInt("gameQuestNo");
			int rewardSelectCount = questObj.optInt("rewardSelectCount");
			int taskSelectCount = questObj.optInt("taskSelectCount");
			long userRewardNo = questObj.optLong("userRewardNo");
			int questState = questObj.optInt("questState",-1);

			Quest quest = new Quest();
			quest.setGameQuestNumber(gameQuestNo);
			quest.setApprovedRewardSeq(userRewardNo);
			quest.setAvailableSelectRewardCount(rewardSelectCount);
			quest.setRequiredTaskCount(taskSelectCount);

			if(0 == questState){
				quest.setQuestState(QUEST_STATE.NOT_ACHIEVED);
			}else if(1 == questState){
				quest.setQuestState(QUEST_STATE.ACHIEVED);
			}else if(2 == questState){
				quest.setQuestState(QUEST_STATE.REWARDED);
			}else{
				Log.e("Manager", "questState is invalid : " + questState );
				quest.setQuestState(QUEST_STATE.NOT_ACHIEVED);
			}

			List<QuestTask> questTaskList = new ArrayList<QuestTask>();

			tasks = questObj.getJSONArray("tasks");
			for (int j = 0; j < tasks.length(); j++) {
				taskObj = tasks.getJSONObject(j);

				String taskCode = taskObj.optString("taskCode");
				int taskCurrentCount = taskObj.optInt("taskCurrentCount");
				int taskCompleteNum = taskObj.optInt("taskCompleteNum");
				long taskCompleteDate = taskObj.optLong("taskCompleteDate");
				// A missing flag counts as not complete. Either "Y" or "y" marks the task
				// complete.
				String taskCompleteFlag = taskObj.optString("taskCompleteFlag", "N" );

				QuestTask task = new QuestTask();

				task.setCode(taskCode);
				task.setCompleteNumber(taskCompleteNum);
				task.setCurrentCount(taskCurrentCount);
				task.setCompleteDate(taskCompleteDate);

				if( taskCompleteFlag.equalsIgnoreCase("Y") ){
					task.setComplete(true);
				}else{
					task.setComplete(false);
				}
				questTaskList.add(task);
			}

			quest.setQuestTaskList(questTaskList);
			questList.add(quest);
		}


		// Merges the fetched status into the caller's list in place, matching on game quest
		// number. Every EventViewData whose quest has that number is updated. Quests missing from
		// the response keep their values, and the quest reward list is never touched here.
		for( Quest quest : questList ){

			for( EventViewData data : eventViewDataList ){

				Quest setQuest = data.getQuest();
				if( setQuest == null ){
					continue;
				}

				if( quest.getGameQuestNumber() == setQuest.getGameQuestNumber() ){

					setQuest.setApprovedRewardSeq(quest.getApprovedRewardSeq());
					setQuest.setRequiredTaskCount(quest.getRequiredTaskCount());
					setQuest.setAvailableSelectRewardCount(quest.getAvailableSelectRewardCount());
					setQuest.setQuestState(quest.getQuestState());
					setQuest.setQuestTaskList(quest.getQuestTaskList());
				}
			}
		}
		return;
	}


	/**
	 * Second request. It fetches per-user quest status for the quests in eventViewDataList and
	 * always delivers that same list, updated in place when the request succeeds.
	 */
	private void getEventStatus(final Activity activity, final List<EventViewData> eventViewDataList,
			final RequestEventViewDataListener listener) {

		// This runs from the first request's HTTP callback. A null activity cannot post, so the
		// listener is called directly on the calling thread.
		if( activity == null ){

			String errorMsg = "activity is null";

			Log.e("Manager", errorMsg);

			if (listener != null) {

				Result result = new Result("NETMARBLES_SDK", 86017, errorMsg );
				listener.onReceived(result, eventViewDataList);
			}
			return;
		}

		List<Long> gameQuests = new ArrayList<Long>();

		for (EventViewData data : eventViewDataList) {
			Quest quest = data.getQuest();
			if( quest == null ){
				continue;
			}

			long questNumber = quest.getGameQuestNumber();
			// Collects each distinct nonzero quest number once, so [5, 0, 5, 7] sends [5, 7]. A
			// number of 0 is skipped. contains compares the boxed Long values with equals.
			if( 0 != questNumber && !gameQuests.contains(questNumber) ){
				gameQuests.add(questNumber);
			}
		}

		// No quest to look up, so the second request is skipped. Success is reported with the list
		// as parsed.
		if (gameQuests.size() == 0) {

			Log.i("Manager", "gameQuests data not found." );

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 0, "Success." );
						listener.onReceived(result, eventViewDataList);
					}
				});
			}
			return;
		}


		Map<String, String> constants = Session.getConstants();

		if (constants == null) {

			Log.e("Manager", "constants is null");

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
						listener.onReceived(result, eventViewDataList);
					}
				});
			}
			return;
		}

		String eventAchievementUrl = constants.get("event_achievement_url");

		if (TextUtils.isEmpty(eventAchievementUrl)) {

			Log.e("Manager", "constants is null");

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
						listener.onReceived(result, eventViewDataList);
					}
				});
			}
			return;
		}


		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {

			@Override
			public void onReceive(int error, final String response) {

				// Every outcome here hands the listener eventViewDataList itself. On failure the
				// caller still gets the event list, just without quest status. The first request
				// instead delivers an empty list on failure.
				if (error == 0) {// success

					try {
						parseEventStatus(eventViewDataList, response);

						if (listener != null) {

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK", 0, "Success" );
									listener.onReceived(result, eventViewDataList);
								}
							});
						}
					} catch (JSONException e2) {
						e2.printStackTrace();

						if (listener != null) {

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK", 69634, "fail to JSONException" );
									listener.onReceived(result, eventViewDataList);
								}
							});
						}
					}
				} else {
					Log.e("Manager", "errorCode : " + error + ", response : " + response );

					if (listener != null) {

						// post to UiThread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Result result = new Result("NETMARBLES_SDK", 65538, "request eventViewData. but errorCode : " + error + ", response : " + response );
								listener.onReceived(result, eventViewDataList);
							}
						});
					}
				}
			}
		};


		String channelingUserId = getUserKey();

		// The code is "001" unless the sign key is exactly "kakao", which gives "003". A null key
		// keeps "001". getEventReward applies the same rule.
		String channelingCode = "001";

		if (curSignKey != null) {

			if (curSignKey.equals("kakao")) {
				channelingCode = "003";
			}

		} else {
			Log.e("Manager", "curSignKey is null");
		}

		EventViewNetwork.requestEventStatus(activity.getApplicationContext(), eventAchievementUrl,
				Session.getGameCode(), gameQuests, channelingUserId,
				channelingCode, callback);
	}


	/**
	 * Logs a reward click with the quest's reward codes. It returns quietly on a null context,
	 * view data or quest, and reports nothing back to any caller.
	 */
	private void sendClickRewardButton(Context context, EventViewData eventViewData){

		if( null == context ){
			Log.e("Manager", "context is null");
			return;
		}

		if( null == eventViewData ){
			Log.e("Manager", "eventViewData is null");
			return;
		}


		Quest quest = eventViewData.getQuest();
		if( null == quest ){
			Log.e("Manager", "quest is null");
			return;
		}


		String localeCd = eventViewData.getLocale();
		String eventID = eventViewData.getEventID();
		List<String> rewardCodeList = new ArrayList<String>();

		List<Quest.QuestReward> questRewardList = quest.getQuestRewardList();
		if( questRewardList != null && questRewardList.size() > 0 ){

			for( Quest.QuestReward reward : questRewardList ){
				rewardCodeList.add(reward.getCode());
			}
		}

		ZalvovanLog.eventViewClickRewardButton(
			context,
			abMark,
			localeCd,
			transactionId,
			eventID,
			rewardCodeList);
	}


	/**
	 * This API requests to send a "reward" to the user
	 * when the user has achieved all of the quest's required tasks.
	 *
	 * [Required]
	 * NONE
	 *
	 * [Set]
	 * NONE
	 *
	 * @param activity Current activity.
	 * @param eventViewData Event calendar view data.
	 * @param listener It calls RequestEventRewardListener.onRewarded(Result).
	 */
	public void getEventReward(final Activity activity, final EventViewData eventViewData,
			final RequestEventRewardListener listener) {

		// A null activity cannot post to the UI thread, so the listener is called directly on the
		// calling thread. Every later check posts instead.
		if( activity == null ){
			String errorMsg = "activity is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				Result result = new Result("NETMARBLES_SDK",
						86018,
						errorMsg );
				listener.onRewarded(result);
			}
			return;
		}

		if( eventViewData == null ){
			String errorMsg = "eventViewData is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								86018,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}


		final Quest quest = eventViewData.getQuest();
		if( quest == null ){
			String errorMsg = "quest is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								86017,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}

		QUEST_STATE state = quest.getQuestState();
		if( state == null ){

			String errorMsg = "state is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								86017,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}

		// Only a quest that is neither NOT_ACHIEVED nor REWARDED goes on to the network request.
		// Both refusals report 65538, and the server is not contacted.
		if( state.equals(QUEST_STATE.NOT_ACHIEVED) ){

			String errorMsg = "QUEST_STATE is NOT_ACHIEVED";

			Log.w("Manager", errorMsg);

			if(listener != null){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								65538,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}else if( state.equals(QUEST_STATE.REWARDED) ){

			String errorMsg = "QUEST_STATE is REWARDED";

			Log.w("Manager", errorMsg);

			if(listener != null){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								65538,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}


		Map<String, String> constants = Session.getConstants();

		if( constants == null ){

			String errorMsg = "constants is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK",
							65538,
							errorMsg );
					listener.onRewarded(result);
				}
			});
			}
			return;
		}


		String eventAchievementUrl = constants.get("event_achievement_url");
		if(TextUtils.isEmpty(eventAchievementUrl)) {

			Log.d("Manager", "event_achievement_url is null or empty");
			Log.e("Manager", "constants is null");

			if( listener != null ){

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK",
							65538,
							"constants is null" );
					listener.onRewarded(result);
				}
			});
			}
			return;
		}

		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {

			@Override
			public void onReceive(int error, final String response) {

				//success
				if (error == 0) {

					try {
						JSONObject jsonObj = new JSONObject(response);

						int resultCode = jsonObj.optInt("resultCode",-1);

						// The click is logged only after the server confirms the reward, and
						// before success is posted. A missing resultCode reads as -1 and takes the
						// error branch.
						if (resultCode == 0) {

							// log the reward button click
							sendClickRewardButton(activity.getApplicationContext(), eventViewData);

							if (listener != null) {

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK",
											0,
											"Success" );
									listener.onRewarded(result);
								}
							});
							}
						} else {

							// optString yields "" when resultMessage is absent.
							String errorMessage = jsonObj.optString("resultMessage");

							Log.e("Manager", "server errorMessage : " + errorMessage );

							if ( listener != null ){

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK",
											65538,
											"resultCode : " + resultCode + ", resultMessage : " + errorMessage );
									listener.onRewarded(result);
								}
							});
							}
						}
					} catch (JSONException e2) {
						e2.printStackTrace();

						if ( listener != null ) {

						// post to UiThread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Result result = new Result("NETMARBLES_SDK",
										69634,
										"fail to JSONException" );
								listener.onRewarded(result);
							}
						});
						}
					}
				//fail
				} else {

					Log.e("Manager", "errorCode : " + error + ", response : " + response );

					if ( listener != null ){

					// post to UiThread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Result result = new Result("NETMARBLES_SDK",
									65538,
									"request eventViewData. but errorCode : " + error + ", response : " + response );
							listener.onRewarded(result);
						}
					});
					}
				}
			}
		};

		// The request carries every reward code of the quest in list order, plus the approved
		// reward sequence stored on the quest.
		long questNumber = quest.getGameQuestNumber();
		List<String> rewardCodeList = new ArrayList<String>();

		List<QuestReward> questRewardList = quest.getQuestRewardList();
		if( questRewardList != null && questRewardList.size() > 0 ){

			for( QuestReward reward : questRewardList ){
				rewardCodeList.add(reward.getCode());
			}
		}

		long approvedRewardNo = quest.getApprovedRewardSeq();
		String gameKey = Session.getGameCode();

		String userKey = getUserKey();

		String channelingCode = "001";

		if (curSignKey != null) {

			if (curSignKey.equals("kakao")) {
				channelingCode = "003";
			}
		} else {
			Log.e("Manager", "curSignKey is null");
		}


		// The locale comes from the event data, not from Locale.getDefault() as in the list
		// request.
		String localeCode = eventViewData.getLocale();

		EventViewNetwork.requestEventReward(activity.getApplicationContext(), eventAchievementUrl, questNumber,
				rewardCodeList,	approvedRewardNo, gameKey, userKey,
				channelingCode, localeCode, callback);
	}

	/**
	 * getEventReward calls onRewarded exactly once per request, whether it succeeds or fails.
	 */
	public interface RequestEventRewardListener {
		void onRewarded(Result result);
	}
}
