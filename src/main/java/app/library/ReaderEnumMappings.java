/*
 * Builds lookup tables that map enum ordinals to case numbers starting at 1, for ResultStatus,
 * LibrarySortOrder and BookOrder. Each entry is set inside its own try, so a NoSuchFieldError from
 * one constant still leaves the other entries filled.
 */
package app.library;

import app.result.ResultStatus;

public abstract class ReaderEnumMappings {
    // Holds the LibrarySortOrder table built below.
    public static final int[] $SwitchMap$app$result$ResultStatus;

    static {
        // The array is sized from values(), so any ordinal not assigned below keeps 0.
        int[] statusMap = new int[ResultStatus.values().length];
        try {
            statusMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ResultStatus status = ResultStatus.SUCCESS;
            statusMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ResultStatus status = ResultStatus.SUCCESS;
            statusMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] sortOrderMap = new int[LibrarySortOrder.values().length];
        try {
            sortOrderMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LibrarySortOrder sortOrder = LibrarySortOrder.RECENT;
            sortOrderMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LibrarySortOrder sortOrder = LibrarySortOrder.RECENT;
            sortOrderMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        // The field receives statusMap, in which ordinals 0, 1 and 2 give 1, 2 and 3.
        $SwitchMap$app$result$ResultStatus = statusMap;
        int[] bookOrderMap = new int[BookOrder.values().length];
        try {
            bookOrderMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BookOrder bookOrder = BookOrder.SERIES_ORDER;
            bookOrderMap[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
