/*
 * Maps a style index (0 or 1, found from a name by indexOfStyle) to layout resources, colors and
 * per-style view setup for the calendar screens. Most getters read a two-entry array, so an index
 * outside 0..1 throws ArrayIndexOutOfBoundsException. The color getters instead take a theme color
 * index from 0 to 18, a row of eventColors and textColors. The view methods branch on the style
 * index and touch views only for the styles they handle.
 */
package com.syvedex.calendar.alarm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.data.Option;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.common.EventRecord;
import com.syvedex.common.ViewUtils;

public class ThemeStyles {
    /**
     * Position in this array is the style index used by the layout and style methods below, so a
     * new style needs one more entry in every two-entry array as well.
     */
    public static final String[] styleNames = {"style1", "style2"};

    // Five shades per theme color, light to dark
    public static int[][] eventColors = {
            {0xffffebee, 0xffffcdd2, 0xffef9a9a, 0xffef5350, 0xfff44336}, // Red
            {0xfffce4ec, 0xfff8bbd0, 0xfff48fb1, 0xffec407a, 0xffe91e63}, // Pink
            {0xfff3e5f5, 0xffe1bee7, 0xffce93d8, 0xffab47bc, 0xff9c27b0}, // Purple
            {0xffede7f6, 0xffd1c4e9, 0xffb39ddb, 0xff7e57c2, 0xff673ab7}, // Deep Purple
            {0xffe8eaf6, 0xffc5cae9, 0xff9fa8da, 0xff5c6bc0, 0xff3f51b5}, // Indigo
            {0xffe3f2fd, 0xffbbdefb, 0xff90caf9, 0xff42a5f5, 0xff2196f3}, //  Blue
            {0xffe1f5fe, 0xffb3e5fc, 0xff81d4fa, 0xff29b6f6, 0xff03a9f4}, // Light Blue
            {0xffe0f7fa, 0xffb2ebf2, 0xff80deea, 0xff26c6da, 0xff00bcd4}, // Cyan
            {0xffe0f2f1, 0xffb2dfdb, 0xff80cbc4, 0xff26a69a, 0xff009688}, // Teal
            {0xffe8f5e9, 0xffc8e6c9, 0xffa5d6a7, 0xff66bb6a, 0xff4caf50}, // Green
            {0xfff1f8e9, 0xffdcedc8, 0xffc5e1a5, 0xff9ccc65, 0xff8bc34a}, // Light Green
            {0xfff9fbe7, 0xfff0f4c3, 0xffe6ee9c, 0xffd4e157, 0xffcddc39}, // Lime
            {0xfffffde7, 0xfffff9c4, 0xfffff59d, 0xffffee58, 0xffffeb3b}, // Yellow
            {0xfffff8e1, 0xffffecb3, 0xffffe082, 0xffffca28, 0xffffc107}, // Amber
            {0xfffff3e0, 0xffffe0b2, 0xffffcc80, 0xffffa726, 0xffff9800}, // Orange
            {0xfffbe9e7, 0xffffccbc, 0xffffab91, 0xffff7043, 0xffff5722}, // Deep orange
            {0xffefebe9, 0xffd7ccc8, 0xffbcaaa4, 0xff8d6e63, 0xff795548}, // Brown
            {0xfffafafa, 0xfff5f5f5, 0xffeeeeee, 0xffbdbdbd, 0xff9e9e9e}, // Gray
            {0xffeceff1, 0xffcfd8dc, 0xffb0bec5, 0xff78909c, 0xff607d8b}, // Blue grey
    };

    // Text color per theme color
    private static int[] textColors = {
            Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
            Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
            Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK,
            Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE,
            Color.WHITE, Color.WHITE, Color.WHITE};

    /**
     * Index 0 and 1 here match the order of styleNames; every layout array below follows the same
     * order.
     */
    private static final int[] viewLayouts = {
            R.layout.calendar_view,
            R.layout.calendar_view_style1,
    };

    private static final int[] monthlyLayouts = {
            R.layout.activity_monthly,
            R.layout.activity_monthly_style1,
    };

    /**
     * Looks up the layout by style; for example, indexOfStyle("style2") gives 1 and this returns
     * calendar_view_style1.
     */
    public static int getViewLayout(int styleIndex) {
        return viewLayouts[styleIndex];
    }

    public static int getMonthlyLayout(int styleIndex) {
        return monthlyLayouts[styleIndex];
    }

    private static final int[] weekLayouts = {
            R.layout.calendar_week,
            R.layout.calendar_week_style1,
    };

    public static int getWeekLayout(int styleIndex) {
        return weekLayouts[styleIndex];
    }

    private static final int[] weekItem1Layouts = {
            R.layout.calendar_week_item1,
            R.layout.calendar_week_item1_style1,
    };

    public static int getWeekItem1Layout(int styleIndex) {
        return weekItem1Layouts[styleIndex];
    }

    private static final int[] weekItem2Layouts = {
            R.layout.calendar_week_item2,
            R.layout.calendar_week_item2_style1,
    };

    public static int getWeekItem2Layout(int styleIndex) {
        return weekItem2Layouts[styleIndex];
    }

    // Theme style 구분용 함수 (background color 정의)
    private static final int[] whiteBackgrounds = {
            Color.WHITE,
            Color.parseColor("white"),
    };

    /**
     * Both entries are white, because Color.parseColor accepts the name "white", so both styles
     * get the same value.
     */
    public static int getWhiteBackground(int styleIndex) {
        return whiteBackgrounds[styleIndex];
    }

    private static final int[] weekItem3Layouts = {
            R.layout.calendar_week_item3,
            R.layout.calendar_week_item3_style1,
    };

    public static int getWeekItem3Layout(int styleIndex) {
        return weekItem3Layouts[styleIndex];
    }

    private static final int[] memoLayouts = {
            R.layout.calendar_week_item_memo,
            R.layout.calendar_week_item_memo_style1,
    };

    public static int getMemoLayout(int styleIndex) {
        return memoLayouts[styleIndex];
    }

    /**
     * Both styles share one dialog layout and one item layout, so the two getters below return the
     * same resource for index 0 and 1.
     */
    private static final int[] todIconLayouts = {
            R.layout.dialog_todicon,
            R.layout.dialog_todicon,
    };

    private static final int[] todIconItemLayouts = {
            R.layout.todicon_item,
            R.layout.todicon_item,
    };

    public static int getTodIconLayout(int styleIndex) {
        return todIconLayouts[styleIndex];
    }

    public static int getTodIconItemLayout(int styleIndex) {
        return todIconItemLayouts[styleIndex];
    }

    private static final int[] dailyLayouts = {
            R.layout.calendar_daily,
            R.layout.calendar_daily_style1,
    };

    public static int getDailyLayout(int styleIndex) {
        return dailyLayouts[styleIndex];
    }

    private static final int[] noteLineLayouts = {
            R.layout.note_line_item,
            R.layout.note_line_item_style1,
    };

    public static int getNoteLineLayout(int styleIndex) {
        return noteLineLayouts[styleIndex];
    }

    private static final int lightBlue = Color.parseColor("#dff1ff");
    /**
     * redColor marks today in style 0, while todayRed and grayBackground serve style 1, all in
     * applyCellBackground.
     */
    private static final int redColor = Color.parseColor("#f32c2c");

    private static final int todayRed = Color.parseColor("#ff3b30");
    private static final int grayBackground = Color.parseColor("#ededed");


    // Day text colors per style, indexed by day color type
    private static int[][] dayColors = {
            {
                    Color.parseColor("#000000"),
                    Color.parseColor("#3366FF"),
                    Color.parseColor("#e52d38"),
                    Color.parseColor("#cccccc"),
                    Color.parseColor("#167466"),
                    Color.parseColor("#0000ff"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#a8a8a8"),
                    Color.parseColor("#ae007f"),
            },
            {
                    Color.parseColor("#000000"),
                    Color.parseColor("#000000"),
                    Color.parseColor("#ea0000"),
                    Color.parseColor("#cccccc"),
                    Color.parseColor("#0016d1"),
                    Color.parseColor("#0016d1"),
                    Color.parseColor("#0016d1"),
                    Color.parseColor("#0016d1"),
                    Color.parseColor("#c98206"),
            }
    };

    /**
     * The row is the style and the column is the enum constant's ordinal, so each row needs an
     * entry for every DayColorType constant and reordering the enum changes the colors. Example:
     * style 1 with ordinal 2 reads the third entry of the second row.
     */
    public static int getDayColor(int styleIndex, CalendarWidgetBuilder.DayColorType type) {
        return dayColors[styleIndex][type.ordinal()];
    }


    /**
     * textColors has 19 entries, one per eventColors row, and picks black or white text for that
     * theme color. For example, index 11 returns Color.BLACK.
     */
    public static int getTextColor(int colorIndex) {
        return textColors[colorIndex];
    }

    /**
     * The primary to quinary getters read columns 0 to 4 of the eventColors row. For example,
     * getSecondaryColor(0) returns 0xffffcdd2.
     */
    public static int getPrimaryColor(int colorIndex) {
        return eventColors[colorIndex][0];
    }

    public static int getSecondaryColor(int colorIndex) {
        return eventColors[colorIndex][1];
    }

    public static int getTertiaryColor(int colorIndex) {
        return eventColors[colorIndex][2];
    }

    public static int getQuaternaryColor(int colorIndex) {
        return eventColors[colorIndex][3];
    }

    public static int getQuinaryColor(int colorIndex) {
        return eventColors[colorIndex][4];
    }

    /**
     * Linear scan of styleNames. An unknown name falls back to index 0 rather than failing, but a
     * null name throws NullPointerException because equals is called on it.
     */
    public static int indexOfStyle(String styleName) {
        for (int i = 0; i < styleNames.length; i++) {
            if (styleName.equals(styleNames[i])) {
                return i;
            }
        }
        return 0; // default to first style
    }

    /**
     * Style 0 formats the date with formatDateParts and style 1 with formatDateOptional; any other
     * index returns null, so callers must handle null.
     */
    public static String getStyleText(int styleIndex, Context context, EventRecord thisEvent, boolean showLunar, boolean showCelestial) {
        if (styleIndex == 0) {
            return CalendarDataLoader.formatDateParts(context, thisEvent, showLunar, showCelestial);
        } else if (styleIndex == 1) {
            return CalendarDataLoader.formatDateOptional(context, thisEvent, showLunar, showCelestial);
        }
        return null;
    }

    /**
     * Only style 0 fills in the week titles; for style 1 the container is left as the layout
     * inflated it.
     */
    public static void inflateHeader(int styleIndex, Context context, LayoutInflater inflater, LinearLayout titleContainer) {
        if (styleIndex == 0) {
            CalendarWidgetBuilder.fillWeekTitles(context, inflater, titleContainer);
        }
    }

    /*
        오늘 모양 구현입니다.
     */
    public static void showTodayMarker(int styleIndex, Context context, ImageView dateBackground) {
        // Only style 1 draws a marker, a red-tinted circle behind the date; other styles leave the
        // view untouched.
        if (styleIndex == 1) {
            dateBackground.setVisibility(View.VISIBLE);
            dateBackground.setImageResource(R.drawable.todicon_circle);
            ViewUtils.tintImage(dateBackground, Color.RED);

            // Checking for an attached animation keeps repeated calls on the same view from
            // restarting the scale effect; a new one starts only when none is attached.
            Animation anim = dateBackground.getAnimation();
            if (anim == null) {
                anim = AnimationUtils.loadAnimation(context, R.anim.today_scale);
                // A repeat count of zero plays the scale animation once.
                anim.setRepeatCount(0);
                dateBackground.startAnimation(anim);
            }
        }
    }

    /**
     * Shows the reminder icon of a day cell.
     */
    public static void showAlarmIcon(int styleIndex, Context context, ImageView alarmIcon) {
        // Every style gets the same result: the icon becomes visible and shows the alarm drawable.
        alarmIcon.setVisibility(View.VISIBLE);
        alarmIcon.setImageResource(R.drawable.ic_icon_alarm);
    }

    // The option value holds "iconResId[,tintColor]"
    public static void setIcons(int styleIndex, Option weekOption, ImageView dateBackground, ImageView weekItem1Image) {
        // A value "12,34" gives iconId 12 and tint 34, while "12" leaves the tint at -1, which
        // means no tint. A non-numeric part makes Integer.valueOf throw NumberFormatException.
        String iconDef = weekOption.getValue();
        String[] parts = iconDef.split(",");
        if (parts == null || parts.length <= 0) {
            return;
        }
        int iconId = Integer.valueOf(parts[0]);
        // Because -1 is the "no tint" marker, a tint whose int value is -1 (opaque white) is never
        // applied.
        int iconColor = -1;
        if (parts.length > 1) {
            iconColor = Integer.valueOf(parts[1]);
        }
        // Style 0 uses the date background and style 1 the week item image; any other style shows
        // nothing.
        if (styleIndex == 0) {
            dateBackground.setVisibility(View.VISIBLE);
            dateBackground.setImageResource(iconId);
            if (iconColor != -1) {
                ViewUtils.tintImage(dateBackground, iconColor);
            }
        } else if (styleIndex == 1) {
            weekItem1Image.setVisibility(View.VISIBLE);
            weekItem1Image.setImageResource(iconId);

            if (iconColor != -1) {
                ViewUtils.tintImage(weekItem1Image, iconColor);
            }
        }
    }

    /**
     * Style 0 paints today's frame red and its cell in the theme's second shade, and other cells
     * white. Style 1 paints today's text red, then cells and text white inside the current month
     * or gray outside it.
     */
    public static void applyCellBackground(int styleIndex, boolean isCurrentMonth, boolean isToday, TextView dayText, LinearLayout calendarDayCell,
                                           FrameLayout backgroundLayout, Settings settings) {
        if (styleIndex == 0) {
            if (isToday) {
                backgroundLayout.setBackgroundColor(redColor);
                // The theme color from settings is used as an eventColors row, so it must be in
                // 0..18.
                calendarDayCell.setBackgroundColor(getSecondaryColor(settings.getThemeColor()));
            } else {
                calendarDayCell.setBackgroundColor(Color.WHITE);
            }
        } else if (styleIndex == 1) {
            if (isToday) {
                dayText.setBackgroundColor(todayRed);
            }

            if (isCurrentMonth) {
                calendarDayCell.setBackgroundColor(Color.WHITE);
                // Skipping today here keeps the red text background set above for a current-month
                // today.
                if (!isToday) {
                    dayText.setBackgroundColor(Color.WHITE);
                }
            } else {
                // This runs after the today branch, so a today cell outside the current month ends
                // gray, not red.
                calendarDayCell.setBackgroundColor(grayBackground);
                dayText.setBackgroundColor(grayBackground);
            }
        }
    }

    /**
     * Anniversary, alarm and memos use one layout for both styles, so these getters return the
     * same resource for 0 and 1 and still throw for any other index.
     */
    private static final int[] anniversaryLayouts = {
            R.layout.activity_my_anniversary,
            R.layout.activity_my_anniversary,
    };

    public static int getAnniversaryLayout(int styleIndex) {
        return anniversaryLayouts[styleIndex];
    }

    private static final int[] alarmLayouts = {
            R.layout.activity_alarm,
            R.layout.activity_alarm,
    };

    public static int getAlarmLayout(int styleIndex) {
        return alarmLayouts[styleIndex];
    }

    private static final int[] memosLayouts = {
            R.layout.activity_memos,
            R.layout.activity_memos,
    };

    public static int getMemosLayout(int styleIndex) {
        return memosLayouts[styleIndex];
    }
}
