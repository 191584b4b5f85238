package net.zalvovan.m.channel.storage;

/**
 * The channel code that sign saved per game code, read from the same common file as
 * net.zalvovan.m.sign.storage.SDCardCommonFileStorage.
 */
public class SDCardCommonFileStorage extends net.zalvovan.m.sign.storage.SDCardCommonFileStorage {
}
