package com.dalrira.magazine.delete;

public interface IValue {
    /**
     * Maps a string to another string; null handling is unspecified.
     */
    String valueOf(String value);
}
