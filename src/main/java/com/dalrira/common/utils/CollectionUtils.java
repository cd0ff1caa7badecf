package com.dalrira.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * <p>工作中常用的，按一定规则操作集合的工具方法类。</p>
 *
 */
public class CollectionUtils {

	/**
	 *
	 * <p>手动检查一波集合对象是否为空;为了避免 Collection调 size()方法，空指针出问题;</p>
	 *
	 * @return 当集合为空(null)，或者没有任何元素时返回true，否则返回false
	 */
	public static boolean isEmpty(Collection<? extends Object> c) {
		return c == null ? true : (c.size() == 0);
	}

	/**
	 * 数组类型的isEmpty
	 * @param objs
	 * @return
	 */
	public static boolean isEmpty(Object[] objs) {
		return (objs == null || objs.length == 0);
	}

	/**
	 *
	 *  从集合中根据index取元素，无元素返回null;
	 *
	 * @param c
	 *            任意类型对象的集合,支持list
	 * @param index
	 *            要取的元素的index
	 * @return 集合中的第index个元素；如果集合为空从集合中没有取到元素，返回null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Collection<T> c, int index) {
		T o = null;
		if (!isEmpty(c) && index >= 0 && index < c.size())
			if (c instanceof List) {
				o = ((List<T>) c).get(index);
			} else {
				// Non-list collections are copied so the index can be reached; the index follows
				// the collection's iteration order, and each call costs a full copy.
				List<T> a = new ArrayList<T>(c);
				o = a.get(index);
			}
		return o;
	}

	/**
	 * 从集合中的第一个元素,支持list
	 *
	 * @param c
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T first(Collection<T> c) {
		T o = null;
		if (!isEmpty(c)) {
			if (c instanceof List) {
				o = ((List<T>) c).get(0);
			} else {
				// Takes the first element in iteration order without copying the collection.
				for (T t : c) {
					o = t;
					break;
				}
			}
		}
		return o;
	}

	/**
	 * 取集合中最后一个元素
	 *
	 * @param c
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T last(Collection<T> c) {
		T o = null;
		if (isEmpty(c)) {
			o = null;
		} else {
			if (c instanceof List) {
				o = ((List<T>) c).get(c.size() - 1);
			} else {
				// Non-list collections are copied to reach the last element in iteration order.
				List<T> a = new ArrayList<T>(c);
				o = a.get(a.size() - 1);
			}
		}
		return o;
	}

	/**
	 *
	 * <p>比较l至少有一个r不存在的元素集合，含义为diff（l-r） 实际效果就是l中含有r的部分剔除;</p>
	 *
	 * @param l
	 * @param r
	 * @return 当l或r为空时，返回l
	 */
	@SuppressWarnings("unchecked")
	public static <E> Collection<E> diff(Collection<E> l, Collection<E> r) {
		Collection<E> k = null;
		// If either side is empty, l itself is returned (null stays null), not a copy, so changing
		// the result changes l.
		if (isEmpty(l) || isEmpty(r))
			k = l;
		else {
			k = (Collection<E>) new ArrayList<E>(l);
			k.removeAll(r);
		}
		return k;
	}

	/**
	 *
	 * <p>比较l至少有一个r不存在的元素集合，含义为diff（l-r 和 r-l） 实际效果就是汇总差集不含交集;</p>
	 *
	 * @param l
	 * @param r
	 * @return 当l或r为空时，返回l
	 */
	@SuppressWarnings("unchecked")
	public static <E> Collection<E> diffLeft(Collection<E> l, Collection<E> r) {
		Collection<E> k = null;
		if (isEmpty(l) || isEmpty(r))
			k = l;
		else {
			k = (Collection<E>) new ArrayList<E>(l);
			k.removeAll(r);
			// r - l is added from a copy, so the caller's r stays as it is.
			Collection<E> rest = new ArrayList<E>(r);
			rest.removeAll(l);
			k.addAll(rest);
		}
		return k;
	}

	/**
	 *
	 * <p>两个集合的交集;</p>
	 *
	 * @param l
	 * @param r
	 * @return 只要有一个为空，返回null。
	 */
	public static <E> Collection<E> same(Collection<E> l, Collection<E> r) {
		Collection<E> k = null;
		// Returns null rather than an empty list when either side is empty.
		if (isEmpty(l) || isEmpty(r))
			k = null;
		else {
			// a = l minus r; removing a from a copy of l keeps l's elements that occur in r, with
			// l's order and duplicates. Example: l=[1,2,2,3], r=[2,3,4] gives a=[1] and result
			// [2,2,3].
			List<E> a = new ArrayList<E>(l);
			a.removeAll(r);
			k = new ArrayList<E>(l);
			k.removeAll(a);
		}
		return k;
	}

	/**
	 * 获取集合的大小，如果为空返回0;
	 *
	 * @param c
	 * @return c为空返回0
	 */
	public static <E> int sizeOf(Collection<E> c) {
		return isEmpty(c) ? 0 : c.size();
	}
}
