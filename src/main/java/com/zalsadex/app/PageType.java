package com.zalsadex.app;

// The pages MyGoals shows; the number is kept in the saved instance state.
public enum PageType {
    PAGE_START,
    PAGE_WELCOME,
    PAGE_GOAL_DESCRIPTION,
    PAGE_GOAL,
    PAGE_TASK,
    PAGE_NOTES,
    PAGE_NEW,
    PAGE_BOOK,
    PAGE_STATISTICS,
    PAGE_ABOUT;

    public int toInt() {
        return ordinal();
    }

    public static PageType fromInt(int value) {
        return values()[value];
    }
}
