/*
 * Bundles the inputs of one recovery request: a date, a body profile (age, height, weight,
 * gender), activity figures (yesterday's steps, a step goal, kcal, static and training time) and a
 * list of per-day sleep summaries. Each SleepMsgBean groups one day's LongSleepBean and
 * NapSleepBean entries with a resting heart rate and a sleepAverageHRV value, and the outer object
 * holds these in nearly7DaySleepList. Values go in through the all-arguments constructor or the
 * setters and come out through the getters. The nested beans are filled only through their
 * constructors, have no getters, and outside this package show their values only through toString.
 */
package com.caltenex.ble.ai;

import androidx.annotation.Keep;

import java.util.Date;
import java.util.List;

@Keep
public class CRPRecoveryRequesetInfo {

    /**
     * 基本属性
     */
    Date date;
    /**
     * Numeric profile and activity fields start at zero, so an object built with the no-argument
     * constructor reports zeros until the setters run, while date and the sleep list stay null.
     */
    int age = 0;
    float height = 0f;
    float weight = 0f;
    /**
     * gender has no initializer, so it defaults to 0, which getGender reports as the first of its
     * two strings.
     */
    int gender;

    /**
     * 其余数据：步数，卡路里，静态/训练时间
     */
    int yesterdaySteps = 0;
    int goalSteps = 0;
    int kcal = 0;
    int staticTime = 0;
    int trainingTime = 0;

    /**
     * 近七天的睡眠数据
     */
    List<SleepMsgBean> nearly7DaySleepList;

    public CRPRecoveryRequesetInfo() {

    }

    /**
     * Stores every argument as given: the sleep list reference is kept rather than copied, so
     * later changes to the caller's list show up here, and neither the list length nor any value
     * range is checked.
     */
    public CRPRecoveryRequesetInfo(Date date, int age, float height, float weight, int gender
            , int yesterdaySteps, int goalSteps, int kcal, int staticTime, int trainingTime
            , List<SleepMsgBean> nearly7DaySleepList) {
        this.date = date;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.yesterdaySteps = yesterdaySteps;
        this.goalSteps = goalSteps;
        this.kcal = kcal;
        this.staticTime = staticTime;
        this.trainingTime = trainingTime;
        this.nearly7DaySleepList = nearly7DaySleepList;
    }

    /**
     * One main sleep span: start and end times are kept as strings in whatever format the caller
     * supplies, and duration is stored on its own rather than computed from those times or from
     * the phase totals.
     */
    @Keep
    public static class LongSleepBean {
        String startSleepTime;     //开始睡眠时间
        String endSleepTime;       //结束睡眠时间
        int duration;              //睡眠时长
        int remSleepTime;          //快速眼动时间
        int lightSleepTime;        //浅度睡眠时间
        int deepSleepTime;         //深度睡眠时间
        int awakeTime;             //醒来时间

        public LongSleepBean(String startSleepTime, String endSleepTime, int duration,
                             int remSleepTime, int lightSleepTime, int deepSleepTime, int awakeTime) {
            this.startSleepTime = startSleepTime;
            this.endSleepTime = endSleepTime;
            this.duration = duration;
            this.remSleepTime = remSleepTime;
            this.lightSleepTime = lightSleepTime;
            this.deepSleepTime = deepSleepTime;
            this.awakeTime = awakeTime;
        }

        @Override
        public String toString() {
            return "LongSleepBean{" +
                    "startSleepTime='" + startSleepTime + '\'' +
                    ", endSleepTime='" + endSleepTime + '\'' +
                    ", duration=" + duration +
                    ", remSleepTime=" + remSleepTime +
                    ", lightSleepTime=" + lightSleepTime +
                    ", deepSleepTime=" + deepSleepTime +
                    ", awakeTime=" + awakeTime +
                    '}';
        }
    }

    /**
     * Has the same time and duration fields as LongSleepBean but no per-phase breakdown.
     */
    @Keep
    public static class NapSleepBean {

        String startSleepTime;     //开始睡眠时间
        String endSleepTime;       //结束睡眠时间
        int duration;              //睡眠时长

        public NapSleepBean(String startSleepTime, String endSleepTime, int duration) {
            this.startSleepTime = startSleepTime;
            this.endSleepTime = endSleepTime;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "NapSleepBean{" +
                    "startSleepTime='" + startSleepTime + '\'' +
                    ", endSleepTime='" + endSleepTime + '\'' +
                    ", duration=" + duration +
                    '}';
        }
    }

    @Keep
    public static class SleepMsgBean {
        List<LongSleepBean> longSleepList;
        List<NapSleepBean> napSleepList;
        int restingHeartRate;
        int sleepAverageHRV;

        public SleepMsgBean(List<LongSleepBean> longSleepList, List<NapSleepBean> napSleepList, int restingHeartRate, int sleepAverageHRV) {
            this.longSleepList = longSleepList;
            this.napSleepList = napSleepList;
            this.restingHeartRate = restingHeartRate;
            this.sleepAverageHRV = sleepAverageHRV;
        }

        @Override
        public String toString() {
            // Either list may be null or empty; the text then shows null or [] for it, and
            // otherwise each element's own toString output, joined through List.toString.
            return "SleepMsgBean{" +
                    "longSleepList=" + longSleepList +
                    ", napSleepList=" + napSleepList +
                    ", restingHeartRate=" + restingHeartRate +
                    ", sleepAverageHRV=" + sleepAverageHRV +
                    '}';
        }
    }


    public int getYesterdaySteps() {
        return yesterdaySteps;
    }

    public void setYesterdaySteps(int yesterdaySteps) {
        this.yesterdaySteps = yesterdaySteps;
    }

    public int getGoalSteps() {
        return goalSteps;
    }

    public void setGoalSteps(int goalSteps) {
        this.goalSteps = goalSteps;
    }

    public int getKcal() {
        return kcal;
    }

    public void setKcal(int kcal) {
        this.kcal = kcal;
    }

    public int getStaticTime() {
        return staticTime;
    }

    public void setStaticTime(int staticTime) {
        this.staticTime = staticTime;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public List<SleepMsgBean> getNearly7DaySleepList() {
        return nearly7DaySleepList;
    }

    public void setNearly7DaySleepList(List<SleepMsgBean> nearly7DaySleepList) {
        this.nearly7DaySleepList = nearly7DaySleepList;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * Returns a label, not the stored int: 0 gives "男" and every other value, including negatives,
     * gives "女". So setGender(2) followed by getGender() yields "女", and the int cannot be read
     * back.
     */
    public String getGender() {
        if (gender == 0) {
            return "男";
        } else {
            return "女";
        }
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
