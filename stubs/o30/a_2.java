/*
 * Stand-in for the obfuscated Kotlin enum-entries list that each enum's getEntries() returns:
 * an immutable list of the constants, handed on to kotlin.enums.EnumEntries.
 */
package o30;

import java.util.AbstractList;
import java.util.RandomAccess;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class a_2<E extends Enum<E>> extends AbstractList<E> implements RandomAccess {
    private final EnumEntries<E> entries;

    a_2(E[] values) {
        this.entries = EnumEntriesKt.enumEntries(values);
    }

    @Override
    public E get(int index) {
        return entries.get(index);
    }

    @Override
    public int size() {
        return entries.size();
    }
}
