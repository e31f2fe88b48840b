/*
 * Only constants, no logic: screens pass and compare these strings instead of literals, so a value
 * must match everywhere it is read.
 */
package telvivio.sirez.com.telvivio.Utils;

/**
 * Constants shared by the screens: the keys of the word lists by level, and the in-app product ids
 * that PaymentActivity buys (one per amount in rupees, two in dollars).
 */
public class AppVars {

    /**
     * Bundle key under which a level's list key travels to LearningSessionListFragment.
     */
    public static final String LIST_TYPE = "list_type";
    /**
     * Keys of the map that getWordsFromDb returns, as SessionTestContainerFragment reads them; its
     * WORD_LISTS keeps them in level order: basic, intermediate, advance.
     */
    public static final String BASIC_WORD_LIST = "basic_word_list";
    public static final String INTERMEDIATE_WORD_LIST = "intermediate_word_list";
    public static final String ADVANCE_WORD_LIST = "advance_word_list";

    /**
     * The values, not the constant names, are the product ids sent when buying, so a constant may
     * be renamed but its value must stay; the rupee ids run from 10 to 200 in steps of 10.
     */
    public static final String IN_APP_TEN = "inr_10";
    public static final String IN_APP_TWENTY = "inr_20";
    public static final String IN_APP_THIRTY = "inr_30";
    public static final String IN_APP_FOURTY = "inr_40";
    public static final String IN_APP_FIFTY = "inr_50";
    public static final String IN_APP_SIXTY = "inr_60";
    public static final String IN_APP_SEVENTY = "inr_70";
    public static final String IN_APP_EIGHTY = "inr_80";
    public static final String IN_APP_NINTY = "inr_90";
    public static final String IN_APP_HUNDRED = "inr_100";
    public static final String IN_APP_H_TEN = "inr_110";
    public static final String IN_APP_H_TWENTY = "inr_120";
    public static final String IN_APP_H_THIRTY = "inr_130";
    public static final String IN_APP_H_FOURTY = "inr_140";
    public static final String IN_APP_H_FIFTY = "inr_150";
    public static final String IN_APP_H_SIXTY = "inr_160";
    public static final String IN_APP_H_SEVENTY = "inr_170";
    public static final String IN_APP_H_EIGHTY = "inr_180";
    public static final String IN_APP_H_NINTY = "inr_190";
    public static final String IN_APP_H_HUNDRED = "inr_200";
    public static final String IN_APP_THREE_DOLLAR = "usd_3";
    public static final String IN_APP_TWO_DOLLAR = "usd_2";
}
