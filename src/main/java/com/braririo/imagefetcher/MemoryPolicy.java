package com.braririo.imagefetcher;

/**
 * 内存缓存策略
 */
public enum MemoryPolicy {
	/** Skips querying memory cache for the request. */
	NO_CACHE(1 << 0),
	/** Skips writing the result of the request to memory cache. */
	NO_STORE(1 << 1);

	final int index;

	MemoryPolicy(int index) {
		this.index = index;
	}

	static boolean shouldReadFromMemoryCache(int memoryPolicy) {
		return (memoryPolicy & NO_CACHE.index) == 0;
	}

	static boolean shouldWriteToMemoryCache(int memoryPolicy) {
		return (memoryPolicy & NO_STORE.index) == 0;
	}
}
