package com.telriren;

/**
 * A collector paired with the ResultMapper index codes its get() result fills.
 */
public final class SuppliedIntArray implements Supplier {
    private final int[] indexes;
    private final Supplier inner;

    public SuppliedIntArray(int[] indexes, Supplier inner) {
        this.indexes = indexes;
        this.inner = inner;
    }

    public final int[] getIndexes() {
        return this.indexes;
    }

    @Override
    public final Object get() {
        return this.inner.get();
    }
}
