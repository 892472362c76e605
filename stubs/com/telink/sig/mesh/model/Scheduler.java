// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.Scheduler, written from its callers.
package com.telink.sig.mesh.model;

import java.io.Serializable;

/**
 * One entry of a scheduler register (mesh model specification 5.1.4.2). Its first 64 bits, as
 * packed on air little endian, are "register param 0":
 * index (bits 0-3) | year (4-10) | month (11-22) | day (23-27) | hour (28-32) | minute (33-38) |
 * second (39-44) | day of week (45-51) | action (52-55) | transition time (56-63);
 * the 16-bit scene number follows.
 */
public class Scheduler implements Serializable {

    private byte index;
    private Register register = new Register();
    private short sceneId;

    public static Scheduler parseScheduler(byte index, long register) {
        Scheduler scheduler = new Scheduler();
        scheduler.index = index;
        Register r = scheduler.register;
        r.year = (register >>> 4) & 0x7F;
        r.month = (register >>> 11) & 0xFFF;
        r.day = (register >>> 23) & 0x1F;
        r.hour = (register >>> 28) & 0x1F;
        r.minute = (register >>> 33) & 0x3F;
        r.second = (register >>> 39) & 0x3F;
        r.week = (register >>> 45) & 0x7F;
        r.action = (register >>> 52) & 0x0F;
        r.transTime = (register >>> 56) & 0xFF;
        return scheduler;
    }

    public byte getIndex() {
        return index;
    }

    public Register getRegister() {
        return register;
    }

    public short getSceneId() {
        return sceneId;
    }

    public long getRegisterParam0() {
        Register r = register;
        return (index & 0x0FL)
                | ((r.year & 0x7F) << 4)
                | ((r.month & 0xFFF) << 11)
                | ((r.day & 0x1F) << 23)
                | ((r.hour & 0x1F) << 28)
                | ((r.minute & 0x3F) << 33)
                | ((r.second & 0x3F) << 39)
                | ((r.week & 0x7F) << 45)
                | ((r.action & 0x0F) << 52)
                | ((r.transTime & 0xFF) << 56);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Scheduler)) {
            return false;
        }
        Scheduler other = (Scheduler) o;
        return index == other.index && sceneId == other.sceneId && getRegisterParam0() == other.getRegisterParam0();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getRegisterParam0()).hashCode() * 31 + sceneId;
    }

    public static class Register implements Serializable {
        private long year;
        private long month;
        private long day;
        private long hour;
        private long minute;
        private long second;
        private long week;
        private long action;
        private long transTime;

        public long getHour() {
            return hour;
        }

        public long getMinute() {
            return minute;
        }

        public long getWeek() {
            return week;
        }

        /** 0 off, 1 on, 2 scene recall, 15 no action */
        public long getAction() {
            return action;
        }

        public void setAction(long action) {
            this.action = action;
        }
    }

    public static class Builder {
        private final Scheduler scheduler = new Scheduler();

        public Builder setIndex(byte index) {
            scheduler.index = index;
            return this;
        }

        public Builder setYear(byte year) {
            scheduler.register.year = year & 0x7F;
            return this;
        }

        public Builder setMonth(short month) {
            scheduler.register.month = month & 0xFFF;
            return this;
        }

        public Builder setDay(byte day) {
            scheduler.register.day = day & 0x1F;
            return this;
        }

        public Builder setHour(byte hour) {
            scheduler.register.hour = hour & 0x1F;
            return this;
        }

        public Builder setMinute(byte minute) {
            scheduler.register.minute = minute & 0x3F;
            return this;
        }

        public Builder setSecond(byte second) {
            scheduler.register.second = second & 0x3F;
            return this;
        }

        public Builder setWeek(byte week) {
            scheduler.register.week = week & 0x7F;
            return this;
        }

        public Builder setAction(byte action) {
            scheduler.register.action = action & 0x0F;
            return this;
        }

        public Builder setTransTime(byte transTime) {
            scheduler.register.transTime = transTime & 0xFF;
            return this;
        }

        public Builder setSceneId(short sceneId) {
            scheduler.sceneId = sceneId;
            return this;
        }

        public Scheduler build() {
            return scheduler;
        }
    }
}
