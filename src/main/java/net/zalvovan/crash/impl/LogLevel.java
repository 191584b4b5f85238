/*
 * Log severities in rising order, each paired with a numeric rank from 1 (V) to 5 (E).
 */
package net.zalvovan.crash.impl;

enum LogLevel {

    V(1),
    D(2),
    I(3),
    W(4),
    E(5);

    private int level;
    private LogLevel(int level) {
        this.level = level;
    }

    int getLevel() {
        return this.level;
    }
};
