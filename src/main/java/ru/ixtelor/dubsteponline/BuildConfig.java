package ru.ixtelor.dubsteponline;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
