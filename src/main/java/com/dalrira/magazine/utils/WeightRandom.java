/*
 * Picks objects at random with probability proportional to their weights. Each add stores its
 * object in a TreeMap under the running total of all weights so far. next draws a uniform number
 * below the final total and returns the object of the first key strictly above that number.
 * Entries can only be appended or cleared all at once, and each instance holds its own Random.
 */
package com.dalrira.magazine.utils;

import java.io.Serializable;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class WeightRandom<T> implements Serializable {

    private static final long serialVersionUID = -8244697995702786499L;

    /**
     * Keys are cumulative weights in ascending order; adding A with weight 1 and then B with
     * weight 3 gives 1.0→A and 4.0→B.
     */
    private TreeMap<Double, T> weightMap;

    private Random random;

    public static <T> WeightRandom<T> create() {
        return new WeightRandom<T>();
    }

    public WeightRandom() {
        weightMap = new TreeMap<>();
        random = new Random();
    }

    public WeightRandom(WeightObj<T> obj) {
        this();

        if (obj != null) {
            add(obj);
        }
    }

    public WeightRandom(Iterable<WeightObj<T>> objList) {
        this();

        if (objList != null) {
            for (WeightObj<T> obj : objList) {
                add(obj);
            }
        }
    }

    /**
     * Unlike the other constructors, this one iterates the array without a null check, so a null
     * array throws.
     */
    public WeightRandom(WeightObj<T>[] objs) {
        this();
        for (WeightObj<T> obj : objs) {
            add(obj);
        }
    }

    public WeightRandom<T> add(T obj, double weight) {
        WeightObj<T> weightObj = new WeightObj<>(obj, weight);
        return add(weightObj);
    }

    public WeightRandom<T> add(WeightObj<T> obj) {
        // The new key is the largest key so far plus this weight. A weight of 0 repeats the
        // previous key, and put then replaces that entry's object.
        double lastWeight = weightMap.size() == 0 ? 0 : weightMap.lastKey();
        weightMap.put(obj.getWeight() + lastWeight, obj.getObj());
        return this;
    }

    public WeightRandom<T> clear() {
        if (weightMap != null) {
            weightMap.clear();
        }
        return this;
    }

    public T next() {
        if (weightMap == null
                || weightMap.size() <= 0) {
            return null;
        }

        // nextDouble is in [0,1), so the draw stays below the total. With keys 1.0 and 4.0, a draw
        // of 2.0 skips 1.0 and returns B, which gives B 3 chances in 4. If all weights are 0, the
        // total is 0, the tail map is empty and firstKey throws NoSuchElementException.
        double lastWeight = weightMap.lastKey() * random.nextDouble();
        SortedMap<Double, T> tailMap = weightMap.tailMap(lastWeight, false);
        return weightMap.get(tailMap.firstKey());
    }

    /**
     * Pairs an object with its weight; the weight has no setter, so it is fixed after
     * construction.
     */
    public static class WeightObj<T> {
        private T obj;
        private double weight;

        public WeightObj(T obj, double weight) {
            this.obj = obj;
            this.weight = weight;
        }

        public T getObj() {
            return obj;
        }

        public void setObj(T obj) {
            this.obj = obj;
        }

        public double getWeight() {
            return weight;
        }

        /**
         * Uses the same weight bit pattern as equals, so equal objects always hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((obj == null) ? 0 : obj.hashCode());
            long temp;
            temp = Double.doubleToLongBits(weight);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            WeightObj other = (WeightObj) obj;
            if (this.obj == null) {
                if (other.obj != null) {
                    return false;
                }
            } else if (!this.obj.equals(other.obj)) {
                return false;
            }
            if (Double.doubleToLongBits(weight) != Double.doubleToLongBits(other.weight)) {
                return false;
            }
            return true;
        }
    }
}
