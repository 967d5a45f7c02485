/*
 * Sorts OfflineMention items by descending score, because the operands go into compareValues
 * swapped, so the higher score comes first.
 */
package app.reader;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LocatorDateComparator implements Comparator {
    @Override
    public final int compare(Object offlineMention, Object offlineMention2) {
        return ComparisonsKt.compareValues(((OfflineMention) offlineMention2).getScore(), ((OfflineMention) offlineMention).getScore());
    }
}
