/*
 * Two static fields shared by the whole process; both stay null until some caller assigns them.
 */
package com.taltevel.helper.utils;

/**
 * The game's current player. The game sets both before paying: the pay order carries
 * "serverId:android:userId".
 */
public class User {
    public static String serverId;
    public static String userId;
}
