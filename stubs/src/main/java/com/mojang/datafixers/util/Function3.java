// Stand-in for DataFixerUpper (com.mojang.datafixers), not its code: written from bakeries_sim's calls.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
