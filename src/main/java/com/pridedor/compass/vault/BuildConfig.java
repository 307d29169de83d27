package com.pridedor.compass.vault;

public final class BuildConfig {
}
