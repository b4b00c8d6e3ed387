package com.fenvabex.ads;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.fenvabex.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the cooldown between shows plus optional per-session and per-day show counts. The day
 * count is persisted as JSON holding the record time and the count.
 */
public class CDCalculator {

    private static final String SP_TAG = "game_ads";
    /**
     * Game ads time limit. (millisecond)
     * Used to prevent constant showing and limit show.
     */
    private long mCDTime;
    private int mGameDayTime; // shows counted today
    private int mGameSingleTime; // shows counted in this session
    private int mGameDayTimeLimit;
    private int mGameSingleTimeLimit;
    private long mLastShowTime; // last interstitial show time.

    public CDCalculator() {
        this(0);
    }

    /**
     * A limit of -1 means unlimited, and with both at -1 no counts are kept or persisted.
     */
    public CDCalculator(long CDTime) {
        this(CDTime, -1, -1);
    }

    public CDCalculator(long CDTime, int singleTimeLimit, int dayTimeLimit) {
        mCDTime = CDTime;
        mGameDayTimeLimit = dayTimeLimit;
        mGameSingleTimeLimit = singleTimeLimit;
        // The stored day count is loaded only when some limit is in use.
        if (singleTimeLimit != -1 || dayTimeLimit != -1)
            getCurrentPlayTime();
    }

    public void setCDTime(long CDTime) {
        mCDTime = CDTime;
    }

    public void refreshOnPlayFinish() {
        mLastShowTime = System.currentTimeMillis();
        if (mGameDayTimeLimit != -1 || mGameSingleTimeLimit != -1) {
            // The session count lives only in memory. The day count is saved on every show.
            mGameSingleTime++;
            setCurrentPlayTime(++mGameDayTime);
        }
    }

    public boolean isCDLimited() {
        // The boundary is inclusive: with mCDTime 30000, a check exactly 30 s after the last show
        // is still blocked. mLastShowTime starts at 0, so the first check passes.
        return System.currentTimeMillis() - mLastShowTime <= mCDTime;
    }

    public boolean isPlayTimeLimited() {
        // A negative limit leaves only that limit unlimited. With a session limit of 3 and a day
        // limit of -1, the fourth show in a session is limited.
        return (mGameSingleTimeLimit >= 0 && mGameSingleTime >= mGameSingleTimeLimit)
                || (mGameDayTimeLimit >= 0 && mGameDayTime >= mGameDayTimeLimit);
    }

    private void getCurrentPlayTime() {
        try {
            String spContent = SPUtils.getInstance(SP_TAG).getString("inter_play_time");
            if (!TextUtils.isEmpty(spContent)) {
                JSONObject jsonObject = new JSONObject(spContent);
                int playDayTime = jsonObject.getInt("play_day_time");
                long recordTime = jsonObject.getLong("record_time");
                boolean isToday = DateUtils.isToday(recordTime);
                if (isToday) {
                    mGameDayTime = playDayTime;
                } else {
                    SPUtils.getInstance(SP_TAG).remove("inter_play_time");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCurrentPlayTime(int currentPlayTime) {
        try {
            long recordTime = System.currentTimeMillis();
            long spTime = 0;
            String spContent = SPUtils.getInstance(SP_TAG).getString("inter_play_time");
            boolean isToday = true;
            if (!TextUtils.isEmpty(spContent)) {
                JSONObject jsonObject = new JSONObject(spContent);
                spTime = jsonObject.getLong("record_time");
                isToday = DateUtils.isToday(spTime);
            }

            // If the record is from an earlier day, the record is removed and this show starts a new
            // one, counted as the day's first.
            if (spTime != 0 && !isToday) {
                mGameDayTime = 1;
                SPUtils.getInstance(SP_TAG).remove("inter_play_time");
                setCurrentPlayTime(mGameDayTime);
            } else {
                JSONObject jsonObject = new JSONObject();
                // The first record time of the day is kept, so isToday keeps judging by that day.
                jsonObject.put("record_time", TextUtils.isEmpty(spContent) ? recordTime : spTime);
                jsonObject.put("play_day_time", currentPlayTime);

                SPUtils.getInstance(SP_TAG).put("inter_play_time", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
