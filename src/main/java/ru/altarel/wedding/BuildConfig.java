package ru.altarel.wedding;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
