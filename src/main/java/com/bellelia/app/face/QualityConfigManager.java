/*
 * Loads one quality level from quality_config.json in the app's assets: the file is parsed as an
 * object keyed by level number and the matching entry becomes a QualityConfig. readQualityFile
 * must run before getConfig, and each read replaces the previous result.
 */
package com.bellelia.app.face;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 读取 assets/quality_config.json 中某个等级的质量阈值；没有该等级或文件时 getConfig() 为 null
 */
public class QualityConfigManager {
    private static final String FILE_NAME = "quality_config.json";
    private static QualityConfigManager instance;
    private QualityConfig config;

    /**
     * synchronized keeps two threads from creating separate instances on first use.
     */
    public static synchronized QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        // Cleared first, so a failed read or a missing level leaves null rather than the previous
        // level's thresholds.
        config = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), "UTF-8")) {
            Gson gson = new Gson();
            JsonObject levels = gson.fromJson(reader, JsonObject.class);
            // Keys are level numbers as text: level 2 looks up "2".
            String key = String.valueOf(qualityLevel);
            if (levels != null && levels.has(key)) {
                config = gson.fromJson(levels.get(key), QualityConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
