package org.talmeto.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.mundo.rt.TypedArray;

/**
 * Mundo TypedArray idiom.
 */
public class TypedArrayIdiom {
    /**
     * Creates and fills a TypedArray from a collection.
     * @param collection Collection to fill from.
     * @return Filled TypedArray.
     */
    public static TypedArray fromCollection(Collection<?> collection) {
        TypedArray array = new TypedArray();
        array.addAll(collection);
        return array;
    }

    /**
     * The returned list is fixed-size because Arrays.asList wraps the array from toArray, so add
     * and remove throw.
     */
    public static <T> List<T> toList(TypedArray array, Class<T> clazz) {
        return Arrays.asList((T[]) array.toArray());
    }
}
