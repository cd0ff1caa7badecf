package com.braririo.imagefetcher;

/**
 * 磁盘缓存策略
 */
public enum DiskPolicy {
	/** Skips querying disk cache for the request. */
	NO_CACHE(1 << 0),
	/** Skips writing the result of the request to disk cache. */
	NO_STORE(1 << 1);

	final int index;

	DiskPolicy(int index) {
		this.index = index;
	}

	static boolean shouldReadFromDiskCache(int memoryPolicy) {
		return (memoryPolicy & NO_CACHE.index) == 0;
	}

	static boolean shouldWriteToDiskCache(int memoryPolicy) {
		return (memoryPolicy & NO_STORE.index) == 0;
	}
}
