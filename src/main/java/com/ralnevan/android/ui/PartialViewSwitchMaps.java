/*
 * Builds two lookup tables, one for each enum, that map each constant's ordinal to a fixed case
 * number starting at 1. Any ordinal not listed stays 0.
 */
package com.ralnevan.android.ui;

import com.ralnevan.android.Ralnevan;

/**
 * Ordinal lookup tables for switches over TargetUserGrade and PartialViewType
 */
public abstract class PartialViewSwitchMaps {
    /**
     * Sized to the enum's current constant count, so every ordinal is a valid index; for example,
     * if GRADE2 has ordinal 1, entry 1 holds 2.
     */
    public static final int[] $SwitchMap$com$ralnevan$android$Ralnevan$TargetUserGrade = new int[Ralnevan.TargetUserGrade.values().length];
    public static final int[] $SwitchMap$com$ralnevan$android$ui$PartialViewController$PartialViewType;

    static {
        try {
            // Each entry is set in its own try. A constant missing from the loaded enum raises
            // NoSuchFieldError for that entry alone; the error is ignored and the other entries
            // are still filled.
            $SwitchMap$com$ralnevan$android$Ralnevan$TargetUserGrade[Ralnevan.TargetUserGrade.DEFAULT.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$ralnevan$android$Ralnevan$TargetUserGrade[Ralnevan.TargetUserGrade.GRADE2.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$ralnevan$android$Ralnevan$TargetUserGrade[Ralnevan.TargetUserGrade.GRADE3.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) { }

        // Assigned inside the static block, before its entries are filled, because the final field
        // has no initializer.
        $SwitchMap$com$ralnevan$android$ui$PartialViewController$PartialViewType = new int[PartialViewController.PartialViewType.values().length];

        try {
            $SwitchMap$com$ralnevan$android$ui$PartialViewController$PartialViewType[PartialViewController.PartialViewType.PlayerInviter.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$ralnevan$android$ui$PartialViewController$PartialViewType[PartialViewController.PartialViewType.FriendRequestSender.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$ralnevan$android$ui$PartialViewController$PartialViewType[PartialViewController.PartialViewType.ShareMessage.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError ignored) { }

        try {
            $SwitchMap$com$ralnevan$android$ui$PartialViewController$PartialViewType[PartialViewController.PartialViewType.UpgradeUser.ordinal()] = 4;
        } catch (java.lang.NoSuchFieldError ignored) { }
    }
}
