// A stand-in for the localization library com.akexorcist:localization (see LanguageSetting here).
package com.akexorcist.localizationactivity.core;

public interface OnLocaleChangedListener {
    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();
}
