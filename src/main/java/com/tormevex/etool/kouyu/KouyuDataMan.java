/*
 * Keeps the user's speaking-practice records in static lists behind one lazily created instance.
 * The lists are loaded from preferences the first time getDataMan runs and written back as JSON
 * after each change. There are four stores: ids of recently opened listen articles, with each
 * article's JSON under a key built from its id; per-article duration records; the dates on which
 * practice happened; and per-word scored attempts. The listRecent methods group records by the
 * date string from TimeUtil, looking back over at most seven distinct dates, and map them onto
 * keys "0" to "6", where "6" is today. Callers must go through getDataMan so the lists are loaded
 * before use.
 */
package com.tormevex.etool.kouyu;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.readfollow.FollowReadUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KouyuDataMan extends SuperDataMan {
    private static KouyuDataMan dataMan;
    /**
     * The stores are static and shared by every caller. They start empty and are filled by the
     * loaders that getDataMan calls.
     */
    private static List<String> historyReads = new ArrayList<String>();
    private static List<String> persistDays = new ArrayList<String>();
    private static List<HistoryStat> totalHistoryReads = new ArrayList<HistoryStat>();
    private static List<KouyuStat> kouyuStats = new ArrayList<KouyuStat>();

    private KouyuDataMan() {
    }

    /**
     * The method is synchronized, so only one instance is created and the stores are loaded once.
     * A failed load is swallowed, leaving whatever had been read so far.
     */
    public synchronized static KouyuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new KouyuDataMan();
            dataMan.loadHistoryKouyus();
            dataMan.loadWordStats();
        }
        return dataMan;
    }

    public List<String> getPersistDays() {
        return persistDays;
    }

    public boolean isSwipeDailyLineTip() {
        // With a default of 1, the tip shows until closeSwipeDailyLineTip stores 0.
        return getPref("kouyu_swipe_tip", 1) == 1;
    }

    public void closeSwipeDailyLineTip() {
        savePref("kouyu_swipe_tip", 0);
    }

    public boolean isAuotoShareVoice() {
        // With a default of 1, auto-share is on until it is turned off.
        return getPref("kouyu_auto_share_voice", 1) == 1;
    }

    public void openAuotoShareVoice() {
        savePref("kouyu_auto_share_voice", 1);
    }

    public void closeAuotoShareVoice() {
        savePref("kouyu_auto_share_voice", 0);
    }

    /**
     * Gson parses the JSON array into a plain list of maps. Wrapping it under the "datas" key
     * gives the form that fillMapByReflect turns into KouyuStat objects. On any failure the list
     * keeps its earlier contents.
     */
    private void loadWordStats() {
        String json = getPref("kouyu_article_wordstats", "[]");
        try {
            List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);

            List<KouyuStat> hses = ReflectionUtil.fillMapByReflect(KouyuStat.class, datas);
            kouyuStats.clear();
            kouyuStats.addAll(hses);
        } catch (Exception e) {
        }
    }

    /**
     * Walks records from newest to oldest, assuming they were appended in time order. It counts
     * records per date and stops at the eighth distinct date. Then it reads today and the six days
     * before into keys "6" down to "0". For example, three records today and one yesterday give
     * "6"=3, "5"=1, and 0 for the rest.
     */
    public Map<String, Object> listRecentKouyuStats() {
        Map<String, Object> results = new HashMap<String, Object>();
        Map<String, Integer> tempResults = new HashMap<String, Integer>();
        Set<String> limitDatas = new HashSet<String>();
        int i;
        for (i = kouyuStats.size() - 1; i >= 0; i--) {
            KouyuStat hs = kouyuStats.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }

            Integer num = tempResults.get(date);
            if (num == null) {
                num = 1;
            } else {
                num += 1;
            }
            tempResults.put(date, num);
        }

        long now = System.currentTimeMillis();
        for (i = 0; i < 7; i++) {
            // This is int arithmetic. The largest offset, at i=6, is 518400000, which stays within
            // int range.
            String d = TimeUtil.getDate(now - 86400000 * i);
            Integer num = tempResults.get(d);
            if (num == null) {
                num = 0;
            }
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

    /**
     * Today's date is added only once, and the list is saved only when a new date is added.
     */
    private void savePersistDay() {
        String date = TimeUtil.getDate(System.currentTimeMillis());
        if (!persistDays.contains(date)) {
            persistDays.add(date);
            String data = EToolMan.getMananger().getGson().toJson(persistDays);
            savePref("listen_article_kouyu_days", data);
        }
    }

    /**
     * Records today as a practice day, then scores the spoken line against the word. Only the
     * newest record of the same word, compared ignoring case, is considered. If that record is
     * from today it is overwritten in place, which keeps one record per word per day; otherwise a
     * new attempt is appended. Any exception ends the call without saving.
     */
    public void saveKouyuStat(String word, String speakLine) {
        try {
            savePersistDay();
            int scores = FollowReadUtils.markReadScores(speakLine, word);
            for (int i = kouyuStats.size() - 1; i >= 0; i--) {
                KouyuStat hs = kouyuStats.get(i);
                if (word.equalsIgnoreCase(hs.getWord())) {
                    String nowDate = TimeUtil.getDate(System.currentTimeMillis());
                    String wDate = TimeUtil.getDate(hs.getTime());

                    if (nowDate.equalsIgnoreCase(wDate)) {
                        hs.setTime(System.currentTimeMillis());
                        hs.setScores(scores);
                        hs.setSpeakLine(speakLine);
                        String data = EToolMan.getMananger().getGson().toJson(kouyuStats);

                        savePref("kouyu_article_wordstats", data);
                        return;
                    } else {
                        kouyuStats.add(new KouyuStat(word, System.currentTimeMillis(), speakLine, scores));
                        String data = EToolMan.getMananger().getGson().toJson(kouyuStats);
                        savePref("kouyu_article_wordstats", data);
                        return;
                    }
                }
            }
            kouyuStats.add(new KouyuStat(word, System.currentTimeMillis(), speakLine, scores));
            String data = EToolMan.getMananger().getGson().toJson(kouyuStats);
            savePref("kouyu_article_wordstats", data);
        } catch (Exception e) {
        }
    }

    /**
     * One scored attempt at a word. time holds epoch milliseconds and is used to group attempts by
     * date.
     */
    class KouyuStat {
        @Expose
        private String word;
        @Expose
        private long time;
        @Expose
        private String speakLine;
        @Expose
        private int scores;

        public String getSpeakLine() {
            return speakLine;
        }

        public void setSpeakLine(String speakLine) {
            this.speakLine = speakLine;
        }

        public int getScores() {
            return scores;
        }

        public void setScores(int scores) {
            this.scores = scores;
        }

        public KouyuStat() {
        }

        public KouyuStat(String word, long time, String speakLine, int scores) {
            this.word = word;
            this.time = time;
            this.speakLine = speakLine;
            this.scores = scores;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    public int getKouyuSize() {
        return kouyuStats.size();
    }

    /**
     * Loads the three stores in order inside one try. If an earlier step fails, the later stores
     * stay unloaded. Duplicate ids in the saved history are dropped.
     */
    private void loadHistoryKouyus() {
        String json = getPref("listen_article_kouyu_history", "[]");
        try {
            List<String> fListens = EToolMan.getMananger().getGson().fromJson(json, List.class);
            for (String s : fListens) {
                if (!historyReads.contains(s)) {
                    historyReads.add(s);
                }
            }


            json = getPref("listen_article_kouyu_total_history", "[]");
            List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<HistoryStat> hses = ReflectionUtil.fillMapByReflect(HistoryStat.class, datas);
            totalHistoryReads.clear();
            totalHistoryReads.addAll(hses);


            json = getPref("listen_article_kouyu_days", "[]");
            List data1 = EToolMan.getMananger().getGson().fromJson(json, List.class);
            persistDays.clear();
            persistDays.addAll(data1);
        } catch (Exception e) {
        }
    }

    public int getHistorySize() {
        return historyReads.size();
    }

    /**
     * Ids are kept as strings, so the numeric id is converted before the lookup.
     */
    public boolean containHistory(ListenActicle la) {
        return historyReads.contains(String.valueOf(la.getId()));
    }

    public void removeHistory(ListenActicle la) {
        historyReads.remove(String.valueOf(la.getId()));

        String data = EToolMan.getMananger().getGson().toJson(historyReads);
        savePref("listen_article_kouyu_history", data);
    }


    public void removeAllHistory() {
        historyReads.clear();
        savePref("listen_article_kouyu_history", "[]");
    }

    public int getTotalHistorySize() {
        return totalHistoryReads.size();
    }

    /**
     * Counts the distinct dates among the duration records. Each record carries the time it was
     * first created.
     */
    public int getTotalReadDay() {
        Set<String> readDay = new HashSet<String>();
        for (HistoryStat hs : totalHistoryReads) {
            long time = hs.getTime();
            String date = TimeUtil.getDate(time);
            readDay.add(date);
        }

        return readDay.size();
    }

    /**
     * Uses the same seven-date window as listRecentKouyuStats, but counts duration records per
     * creation date.
     */
    public Map<String, Object> listRecentReadDay() {
        Map<String, Object> results = new HashMap<String, Object>();
        Map<String, Integer> tempResults = new HashMap<String, Integer>();
        Set<String> limitDatas = new HashSet<String>();
        int i;
        for (i = totalHistoryReads.size() - 1; i >= 0; i--) {
            HistoryStat hs = totalHistoryReads.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }

            Integer num = tempResults.get(date);
            if (num == null) {
                num = 1;
            } else {
                num += 1;
            }
            tempResults.put(date, num);
        }

        long now = System.currentTimeMillis();
        for (i = 0; i < 7; i++) {
            String d = TimeUtil.getDate(now - 86400000 * i);
            Integer num = tempResults.get(d);
            if (num == null) {
                num = 0;
            }
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

    /**
     * Gives the floored average score per day. A day with no attempts gets a divisor of 1 and
     * scores 0. For example, 80 and 91 today give 171/2 = 85.5, so "6"=85.
     */
    public Map<String, Object> listRecentKouyuScores() {
        Map<String, Object> results = new HashMap<String, Object>();
        Map<String, Integer> tempResults = new HashMap<String, Integer>();
        Set<String> limitDatas = new HashSet<String>();
        Map<String, Integer> kouyuNums = new HashMap<String, Integer>();
        int i;
        for (i = kouyuStats.size() - 1; i >= 0; i--) {
            KouyuStat hs = kouyuStats.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }

            Integer kyNum = kouyuNums.get(date);
            if (kyNum == null) {
                kyNum = 0;
            }
            Integer num = tempResults.get(date);
            if (num == null) {
                num = hs.getScores();
            } else {
                num += hs.getScores();
            }

            kyNum += 1;

            tempResults.put(date, num);
            kouyuNums.put(date, kyNum);
        }

        long now = System.currentTimeMillis();
        for (i = 0; i < 7; i++) {
            String d = TimeUtil.getDate(now - 86400000 * i);
            Integer num = tempResults.get(d);
            Integer total = kouyuNums.get(d);

            if (num == null) {
                num = 0;
            }
            if (total == null) {
                total = 1;
            }
            results.put(String.valueOf(6 - i), (int)Math.floor((double) num/total));
        }

        return results;
    }

    /**
     * Gives one floored average over the seven-day window. Here total holds the summed scores and
     * num holds the attempt count. For example, scores of 80, 91 and 70 give 241/3 = 80.
     */
    public int listRecentTotalAvgKouyuScores() {
        Map<String, Integer> tempResults = new HashMap<String, Integer>();
        Set<String> limitDatas = new HashSet<String>();
        Map<String, Integer> kouyuNums = new HashMap<String, Integer>();
        int i;
        for (i = kouyuStats.size() - 1; i >= 0; i--) {
            KouyuStat hs = kouyuStats.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }

            Integer kyNum = kouyuNums.get(date);
            if (kyNum == null) {
                kyNum = 0;
            }
            Integer num = tempResults.get(date);
            if (num == null) {
                num = hs.getScores();
            } else {
                num += hs.getScores();
            }

            kyNum += 1;

            tempResults.put(date, num);
            kouyuNums.put(date, kyNum);
        }

        long now = System.currentTimeMillis();
        int allTotal = 0;
        int allNum = 0;
        for (i = 0; i < 7; i++) {
            String d = TimeUtil.getDate(now - 86400000 * i);
            Integer total = tempResults.get(d);
            Integer num = kouyuNums.get(d);

            if (num == null) {
                num = 0;
            }
            allNum += num;
            if (total == null) {
                total = 0;
            }
            allTotal += total;
        }

        return allNum == 0 ? 0 : (int)Math.floor((double) allTotal /allNum);
    }



    /**
     * Adds dura to the first record whose id matches, ignoring case, and leaves its original time
     * unchanged. Otherwise it creates a new record stamped now.
     */
    public void saveHistoryReadArticleStat(String id, int dura) {
        for (HistoryStat hs : totalHistoryReads) {
            if (hs.getId().equalsIgnoreCase(id)) {
                hs.setDura(hs.getDura() + dura);

                String data = EToolMan.getMananger().getGson().toJson(totalHistoryReads);

                savePref("listen_article_kouyu_total_history", data);

                return;
            }
        }

        totalHistoryReads.add(new HistoryStat(id, System.currentTimeMillis(), dura));
        String data = EToolMan.getMananger().getGson().toJson(totalHistoryReads);

        savePref("listen_article_kouyu_total_history", data);
    }

    /**
     * Removing the id and adding it again moves it to the end, so the list stays in order from
     * oldest to newest opened. A duration of zero makes sure the article has a duration record
     * without changing its total.
     */
    public void saveHistoryListenActicle(ListenActicle la) {
        if (containHistory(la)) {
            removeHistory(la);
        }

        historyReads.add(String.valueOf(la.getId()));
        String data = EToolMan.getMananger().getGson().toJson(historyReads);
        savePref("listen_article_kouyu_history", data);

        data = EToolMan.getMananger().getGson().toJson(la);
        savePref("listen_article_kouyu_history_" + la.getId(), data);


        saveHistoryReadArticleStat(String.valueOf(la.getId()), 0);
    }

    /**
     * Inserting at index 0 reverses the stored order, so the newest article comes first. Entries
     * whose saved JSON fails to parse are skipped.
     */
    public List<ListenActicle> listHistorys() {
        List<ListenActicle> las = new ArrayList<ListenActicle>();
        for (String lg : historyReads) {
            try {
                String json = getPref("listen_article_kouyu_history_" + lg, "");
                ListenActicle la = EToolMan.getMananger().getGson().fromJson(json, ListenActicle.class);
                las.add(0, la);
            } catch (JsonSyntaxException e) {
            }
        }

        return las;
    }

    /**
     * Accumulated listening for one article id. time is set when the record is created, and dura
     * grows with each save.
     */
    class HistoryStat {
        @Expose
        public String id;
        @Expose
        public long time;
        @Expose
        public int dura;

        public HistoryStat() {
        }

        public HistoryStat(String id, long time, int dura) {
            this.id = id;
            this.time = time;
            this.dura = dura;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getDura() {
            return dura;
        }

        public void setDura(int dura) {
            this.dura = dura;
        }
    }
}
