/*
 * Holds the SDK's fixed integer codes as nested enums, each storing its number in a final field
 * set by its constructor. Code reads the number through getValue(), so the number written next to
 * each constant counts, not its declaration order. Reordering constants is harmless, while
 * changing a number changes what gets stored or sent.
 */
package com.brinefen.sdk.imp.middle.common;

/**
 * Integer codes shared by the SDK, its screens and the gateway; read with getValue().
 */
public class Constants {

    /** Form field "system". */
    public enum SYSTEM_TYPE {
        /**
         * The only system value is 1.
         */
        ANDROID(1);

        private final int value;

        SYSTEM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Form field "loginType", pref "logintype" (-1 there means no saved login), extra LOGIN_TYPE. */
    public enum LOGIN_TYPE {
        /**
         * Values run from 1 to 6 with no 0, so 0 never names a login type.
         */
        TOURIST(1),
        WECHAT(2),
        QQ(3),
        WEIBO(4),
        TAPTAP(5),
        PHONE(6);

        private final int value;

        LOGIN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Bundle key ADDICITION; -1 is passed as "none" to the bind-phone screens. */
    public enum ADDICITION_TYPE {
        /**
         * NONE is 0, so a Bundle int read without the key, which defaults to 0, means NONE.
         */
        NONE(0),
        PAY(1),
        ONLINE_TIME_LOGOUT(2),
        PRELOGIN(3),
        PRETOURIST(4),
        TOURIST(5);

        private final int value;

        ADDICITION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Chat row direction (chat1.type, Chat.type). */
    public enum MESSAGE_TYPE {
        /**
         * No constant has the value 2, and END shares 3 with MESSAGE_CONTENT_TYPE.END.
         */
        SEND(0),
        RECEIVE(1),
        END(3);

        private final int value;

        MESSAGE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Chat content kind (chat1.msg_type, wire msgType): 1 text, 2 picture, END closes the chat. */
    public enum MESSAGE_CONTENT_TYPE {
        TEXT(1),
        PIC(2),
        END(3);

        private final int value;

        MESSAGE_CONTENT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Pay channel; WECHAT and SANDBOX go to the H5 cashier as payChannelId. */
    public enum PAY_TYPE {
        /**
         * Values start at 1, so 0 matches no pay channel.
         */
        ALI(1),
        WECHAT(2),
        SANDBOX(3);

        private final int value;

        PAY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Bundle key PROFILE for the agreement screen; an absent key (0) shows the user agreement. */
    public enum PROFILE_TYPE {
        USER(1),
        PRIVATE(2),
        YOFI(3),
        /**
         * Unlike the others, this constant's name is lower-case, which matters to valueOf and
         * name().
         */
        fcmPolicy(4);

        private final int value;

        PROFILE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** submitGameData event, matching the host's data types 1/2/3. */
    public enum SUBMIT_TYPE {
        CREATE(1),
        LOGIN(2),
        LEVELUP(3);

        private final int value;

        SUBMIT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Server "need" of the update check: NONE no update; POSSIBLE shows only the Sure button. */
    public enum UPDATE_TYPE {
        /**
         * A server value other than 0 or 1 matches neither constant.
         */
        NONE(0),
        POSSIBLE(1);

        private final int value;

        UPDATE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
