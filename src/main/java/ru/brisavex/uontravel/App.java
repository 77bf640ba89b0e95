package ru.brisavex.uontravel;

import android.app.Application;

/**
 * Application class.
 *
 * Основной класс приложения.
 *
 */
public class App extends Application {

    /**
     * Only defers to the platform startup; no app-wide state is set up here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
