package com.tormevex.etool.cet;

import java.util.Calendar;

/**
 * Days left to the CET exams. Both levels are written on the same day, the third Saturday of June
 * and of December; on the exam day itself 0 is left.
 */
public class CetUtils {

    public static int getDayIntervalToCet4() {
        return getDayIntervalToExam();
    }

    public static int getDayIntervalToCet6() {
        return getDayIntervalToExam();
    }

    private static int getDayIntervalToExam() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar exam = (Calendar) today.clone();
        for (int month = Calendar.JUNE; ; month += 6) {
            exam.set(today.get(Calendar.YEAR) + month / 12, month % 12, 1);
            // the first Saturday of the month, then two weeks on
            exam.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - exam.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 14);
            if (!exam.before(today)) {
                return (int) Math.round((exam.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
            }
        }
    }
}
