/*
 * Names the kinds of report that are built; getTypeCode gives the numeric string stored under the
 * report's "type" key.
 */
package net.zalvovan.crash.impl;

enum ErrorType {

    JAVA_UNCHECKED("JAVA_UNCHECKED"),
    JAVA_CHECKED("JAVA_CHECKED"),
    NDK("NDK"),
    UNITY_UNCHECKED("UNITY_UNCHECKED"),
    UNITY_CHECKED("UNITY_CHECKED"),
    ANR("ANR");

    private String code;

    ErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public static String getTypeCode(ErrorType type) {
        // Codes follow declaration order, from JAVA_UNCHECKED "1" to ANR "6"; null gives an empty
        // string.
        return type == JAVA_UNCHECKED ? "1"
                : type == JAVA_CHECKED ? "2"
                : type == NDK ? "3"
                : type == UNITY_UNCHECKED ? "4"
                : type == UNITY_CHECKED ? "5"
                : type == ANR ? "6" : "";
    }
}
