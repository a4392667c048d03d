/*
 * Builds one shared registry of Korean holidays and observance days and sends each entry to one of
 * four lists by its group code. The static field is created first, which runs the constructor and
 * creates four empty lists. The static block that follows then fills them through register, so the
 * data loads once, when the class is initialized. Dates are either four-digit MMdd, which recur
 * every year, or eight-digit yyyyMMdd, which apply to one year. Which list a group code reaches
 * depends on the constants in UserEvent.
 */
package com.syvedex.calendar.holiday;

public class HolidayRegistry {
    /**
     * Created during class initialization, before the static block below. If this declaration came
     * after the block, register would be called on a null instance.
     */
    public static HolidayRegistry instance = new HolidayRegistry();

    /**
     * Package-private, so code in this package can reach these lists without the getters. Each one
     * starts empty from initLists.
     */
    PublicHolidays publicHolidays;
    TraditionalHolidays traditionalHolidays;
    CommemorativeDays commemorativeDays;
    SeasonalDays seasonalDays;

    static {
        // The same MMdd date can appear in several groups, as 0505 does here and again below,
        // because each group goes to its own list and the lists never share entries.
        instance.register(new UserEvent("ah", "0101", "신정", true));
        instance.register(new UserEvent("ah", "0301", "3·1절", true));
        instance.register(new UserEvent("ah", "0505", "어린이날", true));
        instance.register(new UserEvent("ah", "0606", "현충일", true));
        instance.register(new UserEvent("ah", "0815", "광복절", true));
        instance.register(new UserEvent("ah", "1003", "개천절", true));
        instance.register(new UserEvent("ah", "1009", "한글날", true));
        instance.register(new UserEvent("ah", "1225", "크리스마스", true));
        // Eight-digit dates still get month indexing, so 20140910 goes to bucket 8. In a
        // date-indexed list they are keyed by all eight characters, so they never collide with an
        // MMdd key.
        instance.register(new UserEvent("ah", "20140910", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20150929", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20160210", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20160413", "국회의원선거일", true));
        instance.register(new UserEvent("ah", "20171006", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20170130", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20180507", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20180926", "대체공휴일", true));
        instance.register(new UserEvent("ah", "20190506", "대체공휴일", true));

        instance.register(new UserEvent("bh3", "0101", "설날<", true)); // group, date, name
        instance.register(new UserEvent("bh3", "0815", "추석", true));

        instance.register(new UserEvent("bh", "0408", "석가탄신일", true));

        // 세시 풍속
        instance.register(new UserEvent("ba", "0115", "정월대보름", false));
        // From here on the last argument is false. register routes only by group, so this flag
        // never changes which list receives an entry.
        instance.register(new UserEvent("ba", "0201", "영등날", false));
        instance.register(new UserEvent("ba", "0303", "삼짇날", false));
        instance.register(new UserEvent("ba", "0505", "단오", false));
        instance.register(new UserEvent("ba", "0615", "유두절", false));
        instance.register(new UserEvent("ba", "0707", "칠석", false));
        instance.register(new UserEvent("ba", "0715", "백중", false));
        instance.register(new UserEvent("ba", "0909", "중양절", false));


        // In whichever list this group maps to, month indexing places each entry by its MM digits.
        // For example, the eleven 04xx dates below all land in bucket 3, next to any April entries
        // from other blocks routed to the same list.
        instance.register(new UserEvent("aa", "0303", "납세자의 날", false));
        instance.register(new UserEvent("aa", "0315", "3·15의거", false));
        instance.register(new UserEvent("aa", "0324", "결핵예방의 날", false));
        instance.register(new UserEvent("aa", "0401", "어업인의 날", false));
        instance.register(new UserEvent("aa", "0403", "4·3희생자 추념일", false));
        instance.register(new UserEvent("aa", "0405", "식목일", false));
        instance.register(new UserEvent("aa", "0407", "보건의 날", false));
        instance.register(new UserEvent("aa", "0413", "임시정부수립 기념일", false));
        instance.register(new UserEvent("aa", "0419", "4·19혁명기념일", false));
        instance.register(new UserEvent("aa", "0420", "장애인의 날", false));
        instance.register(new UserEvent("aa", "0421", "과학의 날", false));
        instance.register(new UserEvent("aa", "0422", "정보통신의 날", false));
        instance.register(new UserEvent("aa", "0425", "법의 날<", false));
        instance.register(new UserEvent("aa", "0428", "충무공탄신일", false));
        instance.register(new UserEvent("aa", "0501", "근로자의 날", false));
        instance.register(new UserEvent("aa", "0508", "어버이 날", false));
        instance.register(new UserEvent("aa", "0510", "유권자의 날", false));
        instance.register(new UserEvent("aa", "0511", "입양의 날", false));
        instance.register(new UserEvent("aa", "0515", "스승의 날", false));
        instance.register(new UserEvent("aa", "0518", "5·18민주화운동 기념일", false));
        instance.register(new UserEvent("aa", "0519", "발명의 날", false));
        instance.register(new UserEvent("aa", "0520", "세계인의 날", false));
        instance.register(new UserEvent("aa", "0521", "부부의 날", false));
        instance.register(new UserEvent("aa", "0525", "방재의 날", false));
        instance.register(new UserEvent("aa", "0531", "바다의 날", false));
        instance.register(new UserEvent("aa", "0601", "의병의 날", false));
        instance.register(new UserEvent("aa", "0605", "환경의 날", false));
        instance.register(new UserEvent("aa", "0610", "6·10민주항쟁 기념일", false));
        instance.register(new UserEvent("aa", "0625", "6·25 한국전쟁", false));
        instance.register(new UserEvent("aa", "0711", "인구의 날", false));
        instance.register(new UserEvent("aa", "0717", "제헌절", false));
        instance.register(new UserEvent("aa", "0727", "유엔군 참전의 날", false));
        instance.register(new UserEvent("aa", "0901", "통계의 날", false));
        instance.register(new UserEvent("aa", "0904", "태권도의 날", false));
        instance.register(new UserEvent("aa", "0907", "사회복지의 날", false));
        instance.register(new UserEvent("aa", "0910", "해양경비안전의날", false));
        instance.register(new UserEvent("aa", "0918", "철도의 날", false));
        instance.register(new UserEvent("aa", "0921", "치매극복의 날", false));
        instance.register(new UserEvent("aa", "1001", "국군의 날", false));
        instance.register(new UserEvent("aa", "1002", "노인의 날", false));
        instance.register(new UserEvent("aa", "1005", "세계 한인의 날", false));
        instance.register(new UserEvent("aa", "1008", "재향군인의 날", false));
        instance.register(new UserEvent("aa", "1010", "임산부의 날", false));
        instance.register(new UserEvent("aa", "1015", "체육의 날", false));
        instance.register(new UserEvent("aa", "1021", "경찰의 날", false));
        instance.register(new UserEvent("aa", "1024", "국제연합일", false));
        instance.register(new UserEvent("aa", "1028", "교정의 날", false));
        instance.register(new UserEvent("aa", "1029", "지방자치의 날", false));
        instance.register(new UserEvent("aa", "1103", "학생독립운동 기념일", false));
        instance.register(new UserEvent("aa", "1109", "소방의 날", false));
        instance.register(new UserEvent("aa", "1111", "농업인의 날", false));
        instance.register(new UserEvent("aa", "1117", "순국선열의 날", false));
        instance.register(new UserEvent("aa", "1203", "소비자의 날", false));
        instance.register(new UserEvent("aa", "1205", "무역의 날", false));
        instance.register(new UserEvent("aa", "1227", "원자력의날", false));

        instance.register(new UserEvent("ca", "0333", "상공의 날", false));
        instance.register(new UserEvent("ca", "0415", "향토예비군의 날", false));
        instance.register(new UserEvent("ca", "0531", "성년의 날", false));
        instance.register(new UserEvent("ca", "0723", "정보보호의 날", false));
        instance.register(new UserEvent("ca", "1036", "문화의 날", false));
        instance.register(new UserEvent("ca", "10F2", "저축의 날", false));
        instance.register(new UserEvent("ca", "0345", "서해수호의날", false));
    }

    /**
     * Every new registry starts with four empty lists. Only the static instance receives the
     * entries from the static block, so a separately constructed registry stays empty until
     * register is called on it.
     */
    public HolidayRegistry() {
        initLists();
    }

    /**
     * Each subclass fixes its own indexing flags in its constructor, so no configuration is passed
     * here.
     */
    private void initLists() {
        publicHolidays = new PublicHolidays();
        traditionalHolidays = new TraditionalHolidays();
        commemorativeDays = new CommemorativeDays();
        seasonalDays = new SeasonalDays();
    }

    /**
     * Returns the live list object, so entries registered later are visible to anyone already
     * holding it.
     */
    public PublicHolidays getPublicHolidays() {
        return this.publicHolidays;
    }

    /**
     * A null entry is ignored. The group is compared as constant.equals(group), so a null group or
     * one matching none of the four constants falls through every branch, and that entry is
     * dropped without an error.
     */
    public void register(UserEvent aHoliday) {
        if (aHoliday != null) {
            String group = aHoliday.getGroup();
            if (UserEvent.PUBLIC_GROUP.equals(group)) {
                publicHolidays.add(aHoliday);
            } else if (UserEvent.TRADITIONAL_GROUP.equals(group)) {
                traditionalHolidays.add(aHoliday);
            } else if (UserEvent.COMMEMORATIVE_GROUP.equals(group)) {
                commemorativeDays.add(aHoliday);
            } else if (UserEvent.SEASONAL_GROUP.equals(group)) {
                seasonalDays.add(aHoliday);
            }
        }
    }

    /**
     * Returns the live list, which shares later registrations in the same way as
     * getPublicHolidays.
     */
    public TraditionalHolidays getTraditionalHolidays() {
        return this.traditionalHolidays;
    }

    public CommemorativeDays getCommemorativeDays() {
        return this.commemorativeDays;
    }
}
