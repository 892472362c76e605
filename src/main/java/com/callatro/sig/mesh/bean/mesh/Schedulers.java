/*
 * Bundles one schedule entry: an action, scheduler id and data, a date and time split into year,
 * month, week, day, hour, minute and second, an index, a scene id and a transition time. The only
 * constructor takes all thirteen values at once, and setters can change any of them afterwards.
 * Most values are longs, while schedulerID, index and sceneId are ints.
 */
package com.callatro.sig.mesh.bean.mesh;

public class Schedulers {
   private long action;
   private int schedulerID;
   private long schedulerData;
   /**
    * Each date and time part is its own long with no range check, so a value such as a month of 13
    * is stored as given.
    */
   private long day;
   private long hour;
   private int index;
   private long minute;
   private long month;
   /**
    * An int like schedulerID and index, unlike the long time parts, so passing a long here needs
    * an explicit cast.
    */
   private int sceneId;
   private long second;
   private long transTime;
   private long week;
   private long year;

    /**
     * Arguments bind by position, with schedulerID and schedulerData right after action; adjacent
     * longs such as minute and month share a type, so swapping them compiles and stores the wrong
     * values. No no-argument constructor exists, so every instance must supply all thirteen.
     */
    public Schedulers(long action, int schedulerID, long schedulerData, long day, long hour, int index, long minute, long month, int sceneId, long second, long transTime, long week, long year) {
        this.action = action;
        this.schedulerID = schedulerID;
        this.schedulerData = schedulerData;
        this.day = day;
        this.hour = hour;
        this.index = index;
        this.minute = minute;
        this.month = month;
        this.sceneId = sceneId;
        this.second = second;
        this.transTime = transTime;
        this.week = week;
        this.year = year;
    }

    public long getAction() {
        return action;
    }

    public void setAction(long action) {
        this.action = action;
    }

    public int getSchedulerID() {
        return schedulerID;
    }

    public void setSchedulerID(int schedulerID) {
        this.schedulerID = schedulerID;
    }

    public long getSchedulerData() {
        return schedulerData;
    }

    public void setSchedulerData(long schedulerData) {
        this.schedulerData = schedulerData;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public long getHour() {
        return hour;
    }

    public void setHour(long hour) {
        this.hour = hour;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getMinute() {
        return minute;
    }

    public void setMinute(long minute) {
        this.minute = minute;
    }

    public long getMonth() {
        return month;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public long getSecond() {
        return second;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public long getTransTime() {
        return transTime;
    }

    public void setTransTime(long transTime) {
        this.transTime = transTime;
    }

    public long getWeek() {
        return week;
    }

    public void setWeek(long week) {
        this.week = week;
    }

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "Schedulers{" +
                "action=" + action +
                ", schedulerID=" + schedulerID +
                ", schedulerData=" + schedulerData +
                ", day=" + day +
                ", hour=" + hour +
                ", index=" + index +
                ", minute=" + minute +
                ", month=" + month +
                ", sceneId=" + sceneId +
                ", second=" + second +
                ", transTime=" + transTime +
                ", week=" + week +
                ", year=" + year +
                '}';
    }

}
