package com.syvedex.calendar.alarm;

import android.content.Context;

import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.common.LunarCalendar;
import com.syvedex.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 이벤트 정보를 보관하는 캐시
 */
public class EventCache {
    /**
     * Null means "not loaded yet"; loadEvents fills it on first use, and reload replaces it.
     */
    private static List<Anniversary> events = null;  // 전체 이벤트 데이터
    /**
     * This list is kept in step with cacheKeys: index i here holds the map for the year at
     * cacheKeys index i. Every add or remove must touch both lists.
     */
    private static List<HashMap<String, List<Anniversary>>> yearCache = new LinkedList<HashMap<String, List<Anniversary>>>(); // 일자별로 색인화 된 캐시
    private static List<String> cacheKeys = new LinkedList<String>();

    /**
     * 일정의 키 정보를 반환한다.
     */
    public static String keyOf(Anniversary event) {
        // When loopYn is NO the key is the raw date ("S" type) or the solar date. Otherwise
        // the date is prefixed with "S" or "L", so solar and lunar events with the same digits get
        // different keys.
        return Anniversary.NO.equals(event.getLoopYn()) ? "S".equals(event.getType()) ? event.getDate() : event.getSolarDate() : "S".equals(event.getType()) ? "S" + event.getDate() : "L" + event.getDate();
    }

    /**
     * 전달된 기준년도에 대한 인덱스 데이터를 반환한다.
     */
    public static synchronized HashMap<String, List<Anniversary>> getYearMap(Context context, int year) {
        HashMap<String, List<Anniversary>> yearMap;
        // Years are stored as strings, so the lookup uses the same String.valueOf form.
        int idx = cacheKeys.indexOf(String.valueOf(year));
        // 캐시된 데이터 가져오기
        if (idx >= 0) {
            // A hit does not move the entry, so eviction is first-in-first-out, not
            // least-recently-used.
            yearMap = yearCache.get(idx);
        }
        // 캐시되지 않았다면 새로 생성
        else {
            yearMap = buildYearMap(context, year);

            // 캐시 사이즈가 오버된 경우
            if (yearCache.size() >= 3) {
                cacheKeys.remove(0);
                // The map is cleared before removal, so any caller still holding that map will see
                // it empty.
                yearCache.get(0).clear();
                yearCache.remove(0);
            }

            // 캐시 추가
            cacheKeys.add(String.valueOf(year));
            yearCache.add(yearMap);
        }

        return yearMap;
    }

    /**
     * 전체 이벤트를 재로드한다.
     */
    public static synchronized void reload(Context context) {
        // 전체 데이터 변경
        events = CalendarDatabase.getInstance(context).getDao(AnniversaryDao.class).getAll();
        // 기존 캐시 제거
        for (HashMap<String, List<Anniversary>> yearMap : yearCache) {
            yearMap.clear();
        }
        yearCache.clear();
        cacheKeys.clear();
    }

    /**
     * 이벤트를 색인화 한다.
     */
    private static void indexEvent(Context context, int year, Anniversary event, HashMap<String, List<Anniversary>> yearMap) {
        // Requires the date in yyyyMMdd form. For example, "20150815" with year 2016 gives
        // "20160815".
        String eventDate = String.valueOf(year) + event.getDate().substring(4, 8);

        // 음력일 경우
        if ("L".equals(event.getType())) {
            // A lunar date in the previous lunar year can convert to a solar date early in this
            // solar year. Both conversions are tried, and addToIndex keeps only results that fall
            // in this year.
            String prevLunarDate = String.valueOf(year - 1) + event.getDate().substring(4, 8);
            boolean hasLeapYn = Anniversary.YES.equals(event.getLeapYn());

            String prevSolarDate = LunarCalendar.getLunarText(context, prevLunarDate, hasLeapYn);
            // If the leap-month form does not exist in that year, the conversion comes back blank,
            // and the regular month is used instead.
            if (StringUtils.isBlank(prevSolarDate) && hasLeapYn) {
                prevSolarDate = LunarCalendar.getLunarText(context, prevLunarDate, false);
            }
            addToIndex(yearMap, prevSolarDate, year, event);

            String curtSolarDate = LunarCalendar.getLunarText(context, eventDate, hasLeapYn);
            if (StringUtils.isBlank(curtSolarDate) && hasLeapYn) {
                curtSolarDate = LunarCalendar.getLunarText(context, eventDate, false);
            }
            addToIndex(yearMap, curtSolarDate, year, event);
        }
        // 양력일 경우
        else {
            addToIndex(yearMap, eventDate, year, event);
        }
    }

    /**
     * 일자에 대한 이벤트의 색인을 추가한다.
     */
    private static void addToIndex(HashMap<String, List<Anniversary>> yearMap, String eventDate, int year, Anniversary event) {
        // 유효한 날짜이면서 현재 년도에 해당하는 데이터일 경우
        if (StringUtils.isNotBlank(eventDate) && Integer.valueOf(eventDate.substring(0, 4)) == year) {
            List<Anniversary> list = yearMap.get(eventDate);
            if (list == null) {
                list = new ArrayList<Anniversary>();
                yearMap.put(eventDate, list);
            }
            list.add(event);
        }
    }

    /**
     * 달력의 전체 날짜에 대한 이벤트 정보를 생성한다.
     */
    private static HashMap<String, List<Anniversary>> buildYearMap(Context context, int year) {
        HashMap<String, List<Anniversary>> yearMap = new HashMap<String, List<Anniversary>>();

        List<Anniversary> events = loadEvents(context);
        if (events != null) for (Anniversary event : events) {
            String eventDate = event.getDate();
            // For lunar events the start year comes from the stored solar date, not the lunar one.
            if ("L".equals(event.getType())) eventDate = event.getSolarDate();
            int eventYear = Integer.valueOf(eventDate.substring(0, 4));
            // 기준년도가 시작년도보다 크거나 같은 경우만 대상으로 한다.
            if (year >= eventYear) {
                // 반복 Event인 경우
                if (Anniversary.YES.equals(event.getLoopYn())) {
                    indexEvent(context, year, event, yearMap);
                } else {
                    // 일회성 Event인 경우 기준년도와 대상년도가 같아야 한다.
                    if (year == eventYear) addToIndex(yearMap, eventDate, year, event);
                }
            }
        }

        return yearMap;
    }

    /**
     * 데이터베이스로 부터 이벤트 정보를 로딩한다.
     */
    private static synchronized List<Anniversary> loadEvents(Context context) {
        // This nested synchronized call is allowed because Java monitors are reentrant, and it
        // runs while getYearMap already holds the class lock.
        if (events == null) reload(context);
        return events;
    }
}
