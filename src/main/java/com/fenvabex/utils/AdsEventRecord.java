/*
 * Counts ad exposures and remembers the last exposure time for each ad placement, in memory only,
 * through the single instance returned by get(). Each placement key maps to a small map holding an
 * Integer count and a Long timestamp. The record methods create that map on first use, and the
 * getters return 0 when the placement or the entry is missing.
 */
package com.fenvabex.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告事件记录类
 */
public class AdsEventRecord {
    private static final String EXPOSURE_COUNT = "exposure_count";
    private static final String EXPOSURE_TIME = "exposure_time";

    private static AdsEventRecord instance = new AdsEventRecord();
    /**
     * Inner values are read back with casts, so the count must stay an Integer and the time a
     * Long.
     */
    private Map<String, Map<String, Object>> mAdEventRecordMap = new HashMap<>();

    private AdsEventRecord() {

    }

    public static AdsEventRecord get() {
        return instance;
    }

    /**
     * 记录广告曝光次数
     *
     * @param currentAdPlace
     */
    public void recordAdExposureCount(String currentAdPlace) {
        Map<String, Object> map = mAdEventRecordMap.get(currentAdPlace);

        if (map == null) {
            map = new HashMap<>();
        }

        int count;
        if (map.containsKey(EXPOSURE_COUNT)) {
            count = (int) map.get(EXPOSURE_COUNT);
        } else {
            count = 0;
        }
        // Pre-increment stores the new total, so the first exposure of a placement stores 1.
        map.put(EXPOSURE_COUNT, ++count);
        // Needed when the inner map was just created; for an existing map it puts the same object
        // back.
        mAdEventRecordMap.put(currentAdPlace, map);
    }

    /**
     * 当前广告位广告已经曝光次数
     *
     * @param currentAdPlace
     * @return
     */
    public int getAdExposureCount(String currentAdPlace) {
        Map<String, Object> map = mAdEventRecordMap.get(currentAdPlace);

        if (map == null) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (int) map.getOrDefault(EXPOSURE_COUNT, 0);
        } else {
            Object exposureCount = map.get(EXPOSURE_COUNT);

            if (exposureCount != null) {
                return (int) exposureCount;
            } else {
                return 0;
            }
        }
    }

    /**
     * 记录最后一次广告曝光时间
     *
     * @param currentAdPlace
     */
    public void recordAdLastExposureTime(String currentAdPlace) {
        Map<String, Object> map = mAdEventRecordMap.get(currentAdPlace);
        if (map == null) {
            map = new HashMap<>();
        }
        // Wall-clock epoch milliseconds, so a getter result of 0 means no exposure was recorded.
        map.put(EXPOSURE_TIME, System.currentTimeMillis());
        mAdEventRecordMap.put(currentAdPlace, map);
    }

    /**
     * 当前广告位广告最后一次曝光的时间
     *
     * @param currentAdPlace
     * @return
     */
    public long getAdLastExposureTime(String currentAdPlace) {
        Map<String, Object> map = mAdEventRecordMap.get(currentAdPlace);

        if (map == null) {
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The default must be 0L, because an Integer 0 would fail the cast to long with a
            // ClassCastException.
            return (long) map.getOrDefault(EXPOSURE_TIME, 0L);
        } else {
            Object exposureTime = map.get(EXPOSURE_TIME);

            if (exposureTime != null) {
                return (long) exposureTime;
            } else {
                return 0;
            }
        }
    }
}
