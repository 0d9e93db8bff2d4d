/*
 * Shared keys, codes and enum values for the SDK. The strings serve as Bundle or settings keys and
 * event names, and the ints are function codes that YoFiViewBuilder switches on. Each enum pairs
 * its constants with an explicit integer code read through getValue.
 */
package com.brinefen.sdk.imp.middle.common;

public class Constants {
    public static final String SERVER_URL = "http://api.gateway.example/";

    public static final String DEBUG_SERVER_URL = "http://test.gateway.example:9999/";

    public static final String TAG = "YoFiSdk";

    public static final String MAIN_ACTIVITY = "YoFiGame.MainActivity.Path";

    /**
     * Keys for values passed in a Bundle; YoFiViewBuilder.create reads FUNCTION_CODE to choose a
     * view.
     */
    public static final String CONTENT_CLOSED = "CONTENT_CLOSED";
    public static final String FUNCTION_CODE = "FUNCTION_CODE";
    public static final String UPDATE_TYPE_KEY = "UPDATE_TYPE";
    public static final String FORCE_AUTHEN = "FORCE_AUTHEN";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String BOTH_H5 = "BOTH_H5";
    public static final String APP_ORDER_ID = "APP_ORDER_ID";
    public static final String PAY_TYPE = "PAY_TYPE";

    public static final String SIGN_NAME = "sign";

    public static final int RC_SIGN_IN = 100;


    /**
     * These codes must stay distinct, because they are case labels in YoFiViewBuilder and a
     * repeated value would not compile; CHECK_UPDATE is 0x11, which is 17, apart from the run 1 to
     * 6.
     */
    public static final int FUNC_CODE_CHECK_UPDATE = 0x11;
    public static final int FUNC_CODE_BIND = 3;
    public static final int FUNC_CODE_SWITCH = 1;
    public static final int FUNC_CODE_MENU = 2;
    public static final int FUNC_CODE_CHAT = 5;
    public static final int FUNC_CODE_CONTACT = 4;
    public static final int FUNC_CODE_POP = 6;

    public static final String VERSION_V1 = "v1";
    public static final String VERSION_V2 = "v2";


    public static final String YOFI_APPID = "YOFI_APPID";
    public static final String YOFI_APPKEY = "YOFI_APPKEY";
    public static final String YOFI_PRIVATEKEY = "YOFI_PRIVATEKEY";
    public static final String YOFI_PACKAGENAME = "YOFI_PACKAGENAME";
    public static final String YOFI_INITIALIZED = "YOFI_INITIALIZED";
    public static final String YOFI_IMEI = "YOFI_IMEI";
    /**
     * Unlike its neighbours, this key string has no YOFI_ prefix even though the constant name
     * does.
     */
    public static final String YOFI_IS_DEBUG = "IS_DEBUG";

    public static final String CLIENT_VERSION = "1.0.18";

    public static final String YOFI_CHANNEL = "YOFI_CHANNEL";
    public static final String YOFI_AF_DEV_KEY = "YOFI_AF_DEV_KEY";

    /**
     * Codes are 0, 6 and 7, so ordinal() and getValue() differ: GOOGLE has ordinal 2 but value 7,
     * and a stored or sent code must use getValue.
     */
    public enum LOGIN_TYPE {
        ACCOUNT(0),
        FACEBOOK(6),
        GOOGLE(7);

        private int value = 0;

        private LOGIN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Each enum constant is a single instance for the whole process, so setValue changes the
         * code every caller then sees; the same holds for every setValue below.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }


    /**
     * Here the values equal the ordinals, 0 to 2.
     */
    public enum MESSAGE_TYPE {
        SEND(0),
        RECEIVE(1),
        END(2);

        private int value = 0;

        private MESSAGE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public enum MESSAGE_CONTENT_TYPE {
        TEXT(0),
        PIC(1),
        END(2);

        private int value = 0;

        private MESSAGE_CONTENT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Values start at 1, so each is its ordinal plus one: LEVELUP has ordinal 2 and value 3.
     */
    public enum SUBMIT_TYPE {
        CREATE(1),
        LOGIN(2),
        LEVELUP(3);

        private int value = 0;

        private SUBMIT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public enum SYSTEM_TYPE {
        ANDROID(1),
        IOS(2);

        private int value = 0;

        private SYSTEM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Codes 0 to 2, matching the ordinals.
     */
    public enum UPDATE_TYPE {
        NONE(0),
        NOTPOSSIBLE(1),
        POSSIBLE(2);

        private int value = 0;

        private UPDATE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Each value is a separate bit (1, 2, 4), so values can be ORed into one mask; FACEBOOK with
     * EMAIL gives 5, which no single constant equals.
     */
    public enum BIND_TYPE {
        FACEBOOK(1),
        GOOGLE(2),
        EMAIL(4);

        private int value = 0;

        private BIND_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Codes start at 1: NORMAL is 1 and SUBSCRIBE is 2.
     */
    public enum GOOGLE_PAY_TYPE {
        NORMAL(1),
        SUBSCRIBE(2);

        private int value = 0;

        private GOOGLE_PAY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Each event name's string equals its field name, so renaming a field leaves the sent string
     * unchanged unless the literal is edited too.
     */
    public interface YoFiEventName {
        String Complete_Registration = "Complete_Registration";//注册
        String Tutorial_Complete = "Tutorial_Complete";//完成教程
        String RoleUpgrade = "RoleUpgrade";//角色升级
        String FirstOpen = "FirstOpen";//启动
        String ResFinish = "ResFinish";//下载完成
        String Tutorials_begin = "Tutorials_begin";//教程步骤点
        String D2 = "D2";//第二天
        String D7 = "D7";//第七天
        String CompleteNormal = "CompleteNormal"; //Normal模式完成
        String CompleteElite = "CompleteElite"; //Elite模式完成
        String Purchase = "Purchase";//购买
    }
}
