/*
 * Base for fluent builders that collect Google Analytics custom dimensions and metrics by integer
 * index, together with a specific tracker id, for a subclass's tag() and build() to use. Every
 * setter writes into the builder's SparseArrays and returns this cast to T, so calls chain on the
 * subclass type.
 */
package com.gardenor.analytics.ga;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建Google画tag数据的基类
 * 简单描述 没有继承基类的tag类型 请继承这个类写
 */
public abstract class GABuilder<T extends GABuilder> {

    /**
     * Keyed by index, so putting an index that is already set replaces its value and the last
     * write wins.
     */
    private SparseArray<String> customDimens = new SparseArray<>();
    private SparseArray<Float> metrics = new SparseArray<>();
    protected String specificTrackerId;

    protected GABuilder(String specificTrackerId) {
        this.specificTrackerId = specificTrackerId;
    }

    public abstract void tag();

    public abstract <T extends GATag> T build();

    public T customDimens(int index, String value) {
        customDimens.put(index, value);
        // The unchecked cast holds only when T is the concrete subclass itself.
        return (T) this;
    }

    public SparseArray<String> getCustomDimens() {
        return customDimens;
    }

    public SparseArray<Float> getMetrics() {
        return metrics;
    }

    public String getSpecificTrackerId() {
        return specificTrackerId;
    }

    public T metrics(int index, Float value) {
        metrics.put(index, value);
        return (T) this;
    }

    /**
     * A null or empty array leaves the stored values unchanged; otherwise its entries are merged
     * in, overwriting any index already set.
     */
    public T customDimens(SparseArray<String> customDimen) {
        if(customDimen != null && customDimen.size()>0){
            for (int i = 0; i < customDimen.size(); i++) {
                customDimens.put(customDimen.keyAt(i), customDimen.valueAt(i));
            }
        }
        return (T) this;
    }

    public T metrics(SparseArray<Float> metric) {
        if(metric != null && metric.size()>0){
            for (int i = 0; i < metric.size(); i++) {
                metrics.put(metric.keyAt(i), metric.valueAt(i));
            }
        }
        return (T) this;
    }

    /**
     * Same merge as the SparseArray overload, with each Integer key unboxed to an int index.
     */
    @Deprecated
    public T customDimens(HashMap<Integer, String> customDimen) {
        if(customDimen != null && customDimen.size()>0){
            for (Map.Entry<Integer, String> entry : customDimen.entrySet()) {
                customDimens.put(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    @Deprecated
    public T metrics(HashMap<Integer, Float> metric) {
        if(metric != null && metric.size()>0){
            for (Map.Entry<Integer, Float> entry : metric.entrySet()) {
                metrics.put(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }
}
