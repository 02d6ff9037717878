package com.chinaums.pppay.service;

/**
 * Static mode shared across the process; the tests reset cardMode to 0.
 */
public final class CardService {
    // 0: pay data as TLV, otherwise as a plain string
    public static int cardMode;
}
