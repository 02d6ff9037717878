/*
 * Names the two environments that Common.currentEnvironment selects between; PRIMARY is its
 * default.
 */
package com.chinaums.pppay;

public final class EnvConfig {
    public enum Environment {
        PRIMARY,
        TEST
    }
}
